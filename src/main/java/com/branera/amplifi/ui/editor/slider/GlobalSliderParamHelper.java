/*
 * Builds a new Param and ParamViewDef pair from a name, a layout ID and, optionally, a symbolic ID
 * and image type. The getters return these same instances, so any change a caller makes is seen
 * through both.
 */
package com.branera.amplifi.ui.editor.slider;

import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutID;
import com.branera.amplifi.line6logic.ParamViewDef;

public class GlobalSliderParamHelper {
    private Param param;
    private ParamViewDef paramViewDef;

    public GlobalSliderParamHelper(String name, ParamLayoutID paramLayoutID) {
        param = new Param();
        paramViewDef = new ParamViewDef();
        param.name = name;
        paramViewDef.setLayoutID(paramLayoutID);
    }

    public GlobalSliderParamHelper(String name, ParamLayoutID paramLayoutID, String symbolicID) {
        // Each longer constructor calls the shorter one and then sets one more field on the view
        // def.
        this(name, paramLayoutID);
        paramViewDef.setSymbolicID(symbolicID);
    }

    public GlobalSliderParamHelper(String name, ParamLayoutID paramLayoutID, String symbolicID, ParamImageListType paramImageListType) {
        this(name, paramLayoutID, symbolicID);
        paramViewDef.setImageType(paramImageListType);
    }

    public Param getParam() {
        return param;
    }

    public ParamViewDef getParamViewDef() {
        return paramViewDef;
    }
}
