/*
 * Builds a cloud Tone from a jam JSON file by copying its id, name, author, rating, song,
 * guitarist, style and sub-style. It always marks the tone as not a favourite and sets its
 * recommended value to "0".
 */
package com.branera.amplifi.ui.music.logic;

import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.ui.music.JamJsonFile;

public class ToneConverter {
    public Tone convert(JamJsonFile jamFile) {
        Tone tone = new Tone();
        tone.setId(jamFile.returnId());
        tone.setName(jamFile.returnName());
        tone.setAuthor(jamFile.returnAuthor());
        tone.setRating(jamFile.returnRating());
        tone.setSong(jamFile.returnSong());
        tone.setGuitarist(jamFile.returnGuitarist());
        tone.setStyle(jamFile.returnStyle());
        tone.setSub_style(jamFile.returnSubStyle());
        tone.unsetFavorite();
        tone.setRecommended("0");
        return tone;
    }
}
