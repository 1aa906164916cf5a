/*
 * Presents the tones read from the hardware as a flat list in which a bank header row comes before
 * each group of four tone rows, so headers sit at indices 0, 5, 10 and so on. Tones are appended
 * one at a time, and each gets its bank number and 1-based slot from the list size at that moment.
 * Drag reordering swaps the moved item one step at a time, then moves the headers back to
 * multiples of five and renumbers every tone from its row. Filtering first takes a snapshot of the
 * full list, then shows copies of the matching tones without headers; leaving filtering puts that
 * snapshot back. Whether the highlight, speaker icon, arrow and reorder icon show is decided by a
 * separate UI interface that the caller sets.
 */
package com.branera.amplifi.ui.tones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.models.BankItem;
import com.branera.amplifi.device.models.HardwareAdapterItem;
import com.branera.amplifi.device.models.HardwareToneInfo;
import com.branera.amplifi.ui.tones.interfaces.HardwareTonesAdapterUIInterface;
import com.branera.amplifi.ui.tones.interfaces.ToneDragDirectionInterface;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.RoboGuice;

public class HardwareTonesAdapter extends BaseAdapter implements ToneDragDirectionInterface, HardwareTonesAdapterUIInterface, Filterable {

    /**
     * Tones per bank. With its header, a bank takes TONES_PER_BANK_NUMBER + 1 rows, which is the 5
     * that fixBankPositions and fixTonesData hard-code.
     */
    private static final int TONES_PER_BANK_NUMBER = 4;
    @Inject
    private EditorBuffer editorBuffer;
    /**
     * Zero-based preset index of the loaded tone. getView compares it with
     * convertTonePositionToPresetIndex of each row to decide which row to highlight.
     */
    private long currentPresetIndex;
    private OnArrowItemClickListener onArrowItemClickListener;
    private Context context;
    /**
     * Full list saved when the first filter runs. It stays null until then, and
     * setHardwareTonesAdapterItems resets it so the next filter saves the new list.
     */
    private ArrayList<HardwareAdapterItem> hardwareTonesAdapterItemsCopy;
    /**
     * Number of bank headers appended so far. clear resets it, so numbering starts again at 1.
     */
    private int bankCount;
    private boolean isFiltering = false;
    private HardwareTonesAdapterUIInterface hardwareTonesAdapterUIInterface;
    private ArrayList<HardwareAdapterItem> hardwareTonesAdapterItems = new ArrayList<HardwareAdapterItem>();

    public HardwareTonesAdapter(Context context) {
        // Injection has to run first, because the next line reads from the injected editorBuffer.
        RoboGuice.injectMembers(context, this);
        this.currentPresetIndex = editorBuffer.getHardwareLoadedPresetIndex();
        this.context = context;
        bankCount = 0;
    }

    public void clear() {
        hardwareTonesAdapterItems.clear();
        bankCount = 0;
        notifyDataSetChanged();
    }

    public void setIsFiltering(boolean isFiltering) {
        this.isFiltering = isFiltering;
    }

    public boolean isFiltering() {
        return isFiltering;
    }

    public void setCurrentPresetIndex(long currentPresetIndex) {
        this.currentPresetIndex = currentPresetIndex;
    }

    public void refreshCurrentPresetIndex() {
        currentPresetIndex = editorBuffer.getHardwareLoadedPresetIndex();
        notifyDataSetChanged();
    }

    public void addHardwareToneInfo(HardwareToneInfo hardwareToneInfo) {
        // A header is due whenever the size is a multiple of five. For example, on an empty list
        // bank 1 goes in at index 0; after four tones the size is 5, so bank 2 is appended at
        // index 5.
        if (hardwareTonesAdapterItems.size() % (TONES_PER_BANK_NUMBER + 1) == 0) {
            bankCount++;
            hardwareTonesAdapterItems.add(new BankItem(bankCount));
        }
        hardwareToneInfo.setBankNumber(bankCount);
        // Once any needed header is in place, the size mod 5 is between 1 and 4, and that is the
        // tone's slot. For example, a size of 7 gives slot 2.
        hardwareToneInfo.setPositionInBank(hardwareTonesAdapterItems.size() % (TONES_PER_BANK_NUMBER + 1));
        hardwareTonesAdapterItems.add(hardwareToneInfo);
        notifyDataSetChanged();
    }

    public ArrayList<HardwareAdapterItem> getHardwareItemsCopy() {
        // Returns a new list that holds the same item objects. Reordering it leaves the adapter's
        // list alone, but any change to a tone inside it is seen by both lists.
        return new ArrayList<HardwareAdapterItem>(hardwareTonesAdapterItems);
    }

    /**
     * Keeps the given list itself and does not notify, so the caller has to call
     * notifyDataSetChanged. Its tones are shared with the list they were copied from, whose moves
     * renumbered them, so they are numbered again from their rows.
     */
    public void setHardwareTonesAdapterItems( ArrayList<HardwareAdapterItem> hardwareTonesAdapterItems) {
        this.hardwareTonesAdapterItems = hardwareTonesAdapterItems;
        // Dropping the old snapshot makes the next filter run save this list.
        hardwareTonesAdapterItemsCopy = null;
        fixTonesData();
    }

    /**
     * Works from the tone's stored bank and slot, not from the row index. For example, bank 2 slot
     * 3 gives (2-1)*4 + 3 - 1 = 6. On a header row the cast throws ClassCastException.
     */
    public int convertTonePositionToPresetIndex(int position) {
        HardwareToneInfo tone = (HardwareToneInfo) getItem(position);
        return (tone.getBankNumber() - 1) * TONES_PER_BANK_NUMBER + tone.getPositionInBank() - 1;
    }

    /**
     * Moves the item at startPosition toward endPosition one step at a time, passing over any
     * header in its way. It then puts the headers back every five rows, renumbers the tones and
     * returns the item's final index. For example, with [B1,t1,t2,t3,t4,B2,t5], dragging t5 from 6
     * to 4 gives [B1,t1,t2,t3,t5,t4,B2]. B2 then goes back to index 5, t4 becomes slot 1 of bank
     * 2, and 4 is returned.
     */
    public int swapTones(int startPosition, int endPosition) {
        HardwareAdapterItem itemToBeSwaped = getItem(startPosition);
        // Each pass checks the current list, so the loop stops as soon as the moved item reaches
        // endPosition. When the two positions are equal it does not run at all.
        while (!getItem(endPosition).equals(itemToBeSwaped)) {
            int positionToBeInserted = hardwareTonesAdapterItems.indexOf(itemToBeSwaped);
            if (getDragDirection(startPosition, endPosition) == UP_TO_DOWN) {
                Collections.swap(hardwareTonesAdapterItems, positionToBeInserted, positionToBeInserted + 1);

            } else {
                Collections.swap(hardwareTonesAdapterItems, positionToBeInserted, positionToBeInserted - 1);
            }
        }
        fixBankPositions();
        fixTonesData();
        return hardwareTonesAdapterItems.indexOf(itemToBeSwaped);
    }

    /**
     * Scans the list and moves each header it finds to the next expected index (0, 5, 10 and so
     * on), taking the headers in the order they appear.
     */
    private void fixBankPositions() {
        int bankPosition = 0;
        for (int i = 0; i < hardwareTonesAdapterItems.size(); i++) {
            if (!isItemHWTone(i)) {
                HardwareAdapterItem bank = getItem(i);
                hardwareTonesAdapterItems.remove(i);
                hardwareTonesAdapterItems.add(bankPosition, bank);
                // Sets i to bankPosition, so after the loop increment the scan resumes just past
                // the header that was moved.
                i += (bankPosition - i);
                bankPosition += 5;
                // Stops once the next expected header index is at or past the end of the list.
                if (bankPosition >= hardwareTonesAdapterItems.size()) {
                    return;
                }
            }
        }
    }

    /**
     * Renumbers every tone from its row. The bank number goes up by one for each header met after
     * index 0, and the slot is the row index mod 5. The scan starts at 1 because index 0 holds
     * bank 1's header.
     */
    private void fixTonesData() {
        int bankNumber = 1;
        for (int i = 1; i < hardwareTonesAdapterItems.size(); i++) {
            if (isItemHWTone(i)) {
                HardwareToneInfo tone = (HardwareToneInfo) getItem(i);
                tone.setBankNumber(bankNumber);
                tone.setPositionInBank(i % 5);
            } else {
                bankNumber++;
            }
        }
    }

    @Override
    public int getDragDirection(int startPosition, int endPosition) {
        if (startPosition < endPosition) {
            return UP_TO_DOWN;
        } else {
            return DOWN_TO_UP;
        }
    }

    @Override
    public int getCount() {
        return hardwareTonesAdapterItems != null ? hardwareTonesAdapterItems.size() : 0;
    }

    @Override
    public HardwareAdapterItem getItem(final int position) {
        return hardwareTonesAdapterItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions serve as ids, so after a reorder or a filter an id follows the row, not the
        // tone.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ToneViewHolder toneHolder;
        BankViewHolder bankHolder;
        View v = convertView;
        if (getItemType(position) == HardwareAdapterItem.Type.TONE_TYPE) {
            if (v == null) {
                toneHolder = new ToneViewHolder();
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent, so its layout params are set by hand on
                // the next lines.
                v = inflater.inflate(R.layout.hardwaretone_row, null, false);

                LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(listLayout);

                toneHolder.toneName = (TextView) v.findViewById(R.id.name);
                toneHolder.reorderIcon = (ImageView) v.findViewById(R.id.item_reorder);
                toneHolder.rightArrow = v.findViewById(R.id.iv_open_tone_arrow);
                toneHolder.speakerIcon = (ImageView) v.findViewById(R.id.speaker_icon);
                toneHolder.letterName = (TextView) v.findViewById(R.id.letter);
                v.setTag(toneHolder);

            } else {
                toneHolder = (ToneViewHolder) v.getTag();
            }
            final HardwareToneInfo hardwareToneInfo = (HardwareToneInfo) hardwareTonesAdapterItems.get(position);
            toneHolder.toneName.setText(hardwareToneInfo.getName());
            if (isInReorderingMode()) {
                toneHolder.reorderIcon.setVisibility(View.VISIBLE);
            } else {
                toneHolder.reorderIcon.setVisibility(View.GONE);
            }
            if (shouldShowRightArrow()) {
                toneHolder.rightArrow.setVisibility(View.VISIBLE);
            } else {
                toneHolder.rightArrow.setVisibility(View.GONE);
            }

            if (shouldShowRightArrow()) {
                // The listener reports the adapter position, which while filtering is an index
                // into the filtered list.
                toneHolder.rightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if (onArrowItemClickListener != null) {
                            onArrowItemClickListener.onArrowItemClicked(position);
                        }
                    }
                });
            }

            // The highlight and the speaker icon each need the row's preset index to equal
            // currentPresetIndex, and also need the UI interface to allow them.
            if (currentPresetIndex == convertTonePositionToPresetIndex(position) && shouldShowRedHighlight()) {

                v.setBackgroundResource(R.drawable.tone_highlight_gradient);

            } else {
                v.setBackgroundColor(context.getResources().getColor(R.color.black));
            }

            if (currentPresetIndex == convertTonePositionToPresetIndex(position) && shouldShowSpeakerIcon()) {
                toneHolder.speakerIcon.setVisibility(View.VISIBLE);
            } else {
                toneHolder.speakerIcon.setVisibility(View.GONE);
            }

            // When not filtering, the header row already shows the bank, so the row shows only the
            // slot letter. Slots outside 1 to 4 show nothing.
            if (!isFiltering) {

                switch (((HardwareToneInfo) getItem(position)).getPositionInBank()) {
                    case 1:
                        toneHolder.letterName.setText(context.getResources().getString(R.string.letter_a));
                        break;
                    case 2:
                        toneHolder.letterName.setText(context.getResources().getString(R.string.letter_b));
                        break;
                    case 3:
                        toneHolder.letterName.setText(context.getResources().getString(R.string.letter_c));
                        break;
                    case 4:
                        toneHolder.letterName.setText(context.getResources().getString(R.string.letter_d));
                        break;
                    default:
                        toneHolder.letterName.setText("");

                        break;

                }

            } else {

                // The filtered list has no headers, so the bank number goes in front of the
                // letter. For example, bank 3 slot 2 shows "3 " followed by the letter_b string.
                switch (((HardwareToneInfo) getItem(position)).getPositionInBank()) {
                    case 1:
                        toneHolder.letterName.setText(((HardwareToneInfo) getItem(position)).getBankNumber() + " " + context.getResources().getString(R.string.letter_a));
                        break;
                    case 2:
                        toneHolder.letterName.setText(((HardwareToneInfo) getItem(position)).getBankNumber() + " " + context.getResources().getString(R.string.letter_b));
                        break;
                    case 3:
                        toneHolder.letterName.setText(((HardwareToneInfo) getItem(position)).getBankNumber() + " " + context.getResources().getString(R.string.letter_c));
                        break;
                    case 4:
                        toneHolder.letterName.setText(((HardwareToneInfo) getItem(position)).getBankNumber() + " " + context.getResources().getString(R.string.letter_d));
                        break;
                    default:
                        toneHolder.letterName.setText("");
                        break;
                }
            }
        } else {
            if (v == null) {
                bankHolder = new BankViewHolder();
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.hardware_tones_group_row, null, false);
                bankHolder.bankName = (TextView) v.findViewById(R.id.bank_text_view);
                v.setTag(bankHolder);
            } else {
                bankHolder = (BankViewHolder) v.getTag();
            }
            BankItem bankItem = (BankItem) getItem(position);
            // The header text is the bank string, a space, then the BankItem's id.
            bankHolder.bankName.setText((context.getResources().getString(R.string.bank) + " " + bankItem.getBankId()));
        }
        return v;
    }

    @Override
    public boolean shouldShowSpeakerIcon() {
        // Each of these four checks asks the UI interface set by
        // setHardwareTonesAdapterUIInterface, and returns false while none is set.
        return hardwareTonesAdapterUIInterface != null && hardwareTonesAdapterUIInterface.shouldShowSpeakerIcon();
    }

    @Override
    public boolean shouldShowRedHighlight() {
        return hardwareTonesAdapterUIInterface != null && hardwareTonesAdapterUIInterface.shouldShowRedHighlight();
    }

    @Override
    public boolean shouldShowRightArrow() {
        return hardwareTonesAdapterUIInterface != null && hardwareTonesAdapterUIInterface.shouldShowRightArrow();
    }

    @Override
    public boolean isInReorderingMode() {
        return hardwareTonesAdapterUIInterface != null && hardwareTonesAdapterUIInterface.isInReorderingMode();
    }



    private static class ToneViewHolder {
        public TextView toneName;
        public ImageView reorderIcon;
        public ImageView speakerIcon;
        public TextView letterName;
        public View rightArrow;
    }

    private static class BankViewHolder {
        public TextView bankName;
    }

    public void setOnArrowItemClickListener(OnArrowItemClickListener onArrowItemClickListener) {
        this.onArrowItemClickListener = onArrowItemClickListener;
    }

    public void setHardwareTonesAdapterUIInterface(HardwareTonesAdapterUIInterface hardwareTonesAdapterUIInterface) {
        this.hardwareTonesAdapterUIInterface = hardwareTonesAdapterUIInterface;
    }

    public HardwareAdapterItem.Type getItemType(int position) {
        return getItem(position).getType();
    }


    @Override
    public int getItemViewType(final int position) {
        // Uses the type's ordinal as the view type, which is what lets getView cast a recycled
        // row's tag safely.
        return getItem(position).getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value that getItemViewType returns to be below this count.
        return 2;
    }

    public int getHardwareTonePresetIndex(int itemPosition) {
        // Throws on header rows instead of letting the cast fail further down.
        if(!isItemHWTone(itemPosition)){
            throw new RuntimeException("Shouldn't be called on diferent item");
        }
        return convertTonePositionToPresetIndex(itemPosition);
    }

    public boolean isItemHWTone(final int itemPosition) {
        return getItemType(itemPosition)== HardwareAdapterItem.Type.TONE_TYPE;
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (hardwareTonesAdapterItemsCopy == null) {
                    hardwareTonesAdapterItemsCopy = getHardwareItemsCopy();
                }

                // Matching runs on the full list so each query searches all tones, not the
                // previous result.
                ArrayList<HardwareAdapterItem> allItems = hardwareTonesAdapterItemsCopy;
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HardwareAdapterItem> filteredTonesList = new ArrayList<HardwareAdapterItem>();
                    for (int i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).getType() == HardwareAdapterItem.Type.TONE_TYPE) {
                            HardwareToneInfo tone = (HardwareToneInfo) allItems.get(i);
                            // Matches any part of the name, ignoring case. Header rows are
                            // skipped, and each match is added as a copy rather than the listed
                            // object.
                            if (tone.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                                HardwareToneInfo filteredTone = tone.copy();
                                filteredTonesList.add(filteredTone);
                            }
                        }
                    }
                    results.count = filteredTonesList.size();
                    results.values = filteredTonesList;
                } else {
                    // A null or empty query returns the snapshot itself, headers included.
                    results.count = allItems.size();
                    results.values = allItems;

                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list. The snapshot stays in hardwareTonesAdapterItemsCopy for
                // leaveFilteringMode.
                hardwareTonesAdapterItems = (ArrayList<HardwareAdapterItem>) results.values;
                notifyDataSetChanged();
            }

        };
    }

    public void leaveFilteringMode() {
        setIsFiltering(false);
        // If there is no snapshot (no filter has run) or it is empty, the shown list is left as it
        // is.
        if ((hardwareTonesAdapterItemsCopy == null || hardwareTonesAdapterItemsCopy.isEmpty())) {
            return;
        }
        // The snapshot becomes the shown list again and is not cleared, so a later filter reuses
        // it.
        hardwareTonesAdapterItems = hardwareTonesAdapterItemsCopy;
        notifyDataSetChanged();
    }

    public void enterFilteringMode() {
        setIsFiltering(true);
    }


    /**
     * Called with the list position of a tone row whose arrow was tapped.
     */
    public interface OnArrowItemClickListener {
        public void onArrowItemClicked(int positionInListView);
    }
}
