/*
 * Fills a cloud-tone row with the name, author and rating, and wires the rating bar and the open
 * arrow. The bar shows the user's own rating with the ratingstars drawable, or the tone's rating
 * with the white variant. Touching the bar sets or clears the user's rating and sends it through
 * the rate-tone loader. The arrow opens the editor when the tone is already the latest one
 * requested; otherwise it dims the list and starts downloading it.
 */
package com.branera.amplifi.ui.tones;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.cloud.tones.Tone;
import com.branera.amplifi.cloud.tones.TonesSearchResponseEvent;
import com.branera.amplifi.ui.custom.TwoColorRatingBar;
import com.squareup.otto.Subscribe;

public abstract class ProductSpecificToneActionsFragment extends ToneActionsFragment {

    @Override
    protected View setUpCommonControls(View convertView, final Tone currentTone) {
        final TextView toneNameTextView = (TextView) convertView.findViewById(R.id.tv_tone_name);
        final TextView authorNameTextView = (TextView) convertView.findViewById(R.id.tv_author_name);
        toneNameTextView.setSelected(true); // for using marquee scroll of the tone name if tone name is wide
        final TwoColorRatingBar toneRatingBar = (TwoColorRatingBar) convertView
                .findViewById(R.id.rb_tone_rating);
        final View toneArrow = convertView.findViewById(R.id.iv_open_tone_arrow);

        // With a null tone the views are returned as they came, without any listeners attached.
        if (currentTone != null) {
            toneNameTextView.setText(currentTone.getName());
            authorNameTextView.setText(currentTone.getAuthor());

            if (currentTone.hasUserRating()) {
                toneRatingBar.setRating(currentTone.getUserRating());
                toneRatingBar.setProgressDrawable(toneRatingBar.tileify(
                        getResources().getDrawable(R.drawable.ratingstars), false));
            } else {
                toneRatingBar.setRating(currentTone.getRating());
                toneRatingBar.setProgressDrawable(toneRatingBar.tileify(
                        getResources().getDrawable(R.drawable.ratingstars_white), false));
            }

            // Captured as final so the listeners below can use it after this method returns.
            final long currentToneId = currentTone.getId();
            toneRatingBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger lift changes the rating. Returning true for every event
                    // consumes the touch, so the bar's own touch handling never alters the rating.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int stars = toneRatingBar.getNumberOfStarsOnTouchEvent(event);

                        // Tapping the star count the user already gave clears the rating. For
                        // example, with a user rating of 4, lifting on star 4 resets the bar to
                        // the tone's rating and sends 0, while lifting on star 3 stores "3" and
                        // sends 3.
                        if (currentTone.hasUserRating() && stars == currentTone.getUserRating()) {
                            // The tone was already rated by this user and now again the same rate is selected
                            // so he wants to remove the rating
                            currentTone.setUsersRating("");
                            toneRatingBar.setRating(currentTone.getRating());
                            toneRatingBar.setProgressDrawable((toneRatingBar.tileify(
                                    getResources()
                                            .getDrawable(R.drawable.ratingstars_white), false)));
                            // A rating of 0 is what is sent to remove the user's rating.
                            restartRateToneLoader(0, currentToneId);
                        } else {
                            currentTone.setUsersRating(String.valueOf(stars));
                            toneRatingBar.setRating(stars);
                            toneRatingBar.setProgressDrawable((toneRatingBar.tileify(
                                    getResources()
                                            .getDrawable(R.drawable.ratingstars), false)));
                            restartRateToneLoader(stars, currentToneId);
                        }
                    }

                    return true;
                }
            });

            toneArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setToneAsChecked(currentTone);
                    // When this tone is the latest one requested, the editor opens at once.
                    // Otherwise the download is marked as pending, the dim view covers the list,
                    // and the get-tone loader is restarted for this id.
                    if (latestToneId != -1 && latestToneId == currentToneId) {
                        openEditor();
                    } else {
                        waitingForToneToDownload = true;
                        searchDim.setVisibility(View.VISIBLE);
                        latestToneId = currentToneId;
                        restartGetToneLoader(currentToneId);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Re-annotated so Otto delivers search responses to this subclass.
     */
    @Override
    @Subscribe
    public void searchResponse(TonesSearchResponseEvent event) {
        super.searchResponse(event);
    }
}
