/*
 * Describes one selectable processor model, with both identity and ordering based on the numeric
 * id. Its param list starts empty, and only the type has a setter.
 */
package com.branera.amplifi.ui.editor.processor;

import android.content.Context;

import com.branera.amplifi.device.data.Param;

import java.util.ArrayList;
import java.util.List;

public class ProcessorModel implements Comparable {
	private String symbolicID;
	private String icon;
	private int id;
	private String name;
	private ProcessorType type;

	private List<Param> params;

	public ProcessorModel() {
		params = new ArrayList<Param>();
	}

	@Override
	public int compareTo(Object o) {
		if (o == null || !(o instanceof ProcessorModel)) {
			throw new ClassCastException("Cannot convert this object to ProcessorModel");
		}
		ProcessorModel p = (ProcessorModel) o;
		return id - p.id;
	}

	@Override
	public boolean equals(Object o) {
		// Symbolic id, name and icon are ignored, so two models with the same id are equal even if
		// they differ elsewhere.
		return o instanceof ProcessorModel && compareTo(o) == 0;
	}

	public String getIcon () {
		//Icon names may contain "-", which drawable resource names cannot
		return icon.replace("-","_");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ProcessorType getType() {
		return type;
	}

	public void setType(ProcessorType processorType) {
		type = processorType;
	}

	public String getSymbolicID() {
		return symbolicID;
	}

	public List<Param> getParams() {
		return params;
	}

	public int getResourceId(Context context) {
		// Looks up a drawable by the sanitized icon name, so "amp-clean" becomes "amp_clean".
		// Android returns 0 when no such resource exists.
		return context.getResources().getIdentifier(getIcon(), "drawable",
				context.getPackageName());
	}
}
