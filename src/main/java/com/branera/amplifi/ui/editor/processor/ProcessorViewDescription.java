/*
 * Orders processor slots by their name id, placing lower weights first.
 */
package com.branera.amplifi.ui.editor.processor;

public class ProcessorViewDescription extends BaseProcessorViewDescription {

	public ProcessorViewDescription(String processorNameId, ProcessorModel processorModel, boolean wasInitiallyEnabled, boolean wasInitiallyPost, boolean shouldIncludeInUI) {
		super(processorNameId, wasInitiallyPost, wasInitiallyEnabled, shouldIncludeInUI, processorModel);
	}

	@Override
	public int getSortWeight() {
		/*
		 * The value we return here determines the position of the processor
		 * relative to the others; lower values come first.
		 */
		int sortWeight = 10;

		if(processorNameId.equals("gate")){
			sortWeight = 0;
		} else if(processorNameId.equals("volume")){
			// A post volume keeps the default 10, which places it after all the pre blocks.
			if(!wasInitiallyPost){
				sortWeight = 1;
			}
		} else if(processorNameId.equals("wah")){
			sortWeight = 2;
		} else if(processorNameId.startsWith("fx")){
			int postOffset = (wasInitiallyPost) ? 10 : 2;
			// The digit after "fx" plus an offset, so "fx1" gives 3 when not post and 11 when
			// post. This reads index 2, so the name id needs at least three characters.
			sortWeight = Character.getNumericValue(processorNameId.charAt(2)) + postOffset;
		} else if(processorNameId.equals("reverb")){
			sortWeight = (wasInitiallyPost) ? 14 : 6;
		} else if(processorNameId.equals("amp")){
			// Amp and cab share weight 7, so their relative order is left to the sort that uses
			// it.
			sortWeight = 7;
		} else if(processorNameId.equals("cab")){
			sortWeight = 7;
		} else if(processorNameId.equals("compressor")){
			sortWeight = 8;
		} else if(processorNameId.equals("eq")){
			sortWeight = 9;
		} else {
			// Unknown name ids go last, with 15.
			sortWeight = 15;
		}

		return sortWeight;
	}


}
