/*
 * Holds the flow settings (three mode flags, length, width, area, unit index and coefficient) in
 * one shared instance. Init must run with a Context before the getters reflect stored values,
 * because it reloads every field through the base class's read methods. Each setter updates the
 * field and then saves it under its key at once, so the in-memory copy and the stored copy change
 * together. getInstance lazily creates the shared object, but the constructor is public, so
 * separately built instances hold their own copies of the fields.
 */
package com.norribex.meterboxprobes.config;

import android.content.Context;

public class MeterBoxPorConfig extends MyConfig_Base {
    private static MeterBoxPorConfig instance;

    /**
     * The method is synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized MeterBoxPorConfig getInstance() {
        if (instance == null) {
            instance = new MeterBoxPorConfig();
        }
        return instance;
    }

    public MeterBoxPorConfig() {
        super();

    }

    @Override
    public void Init(Context context) {
        // Base initialisation runs first so that the context is passed to the base class before
        // any read.
        super.Init(context);


        flow_mode_one = super.readInt(Flow_Mode_One);
        flow_mode_two = super.readInt(Flow_Mode_Two);
        flow_mode_three = super.readInt(Flow_Mode_Three);
        flow_length = super.readInt(Flow_Length);
        flow_width = super.readInt(Flow_Width);
        flow_area = super.readInt(Flow_Area);
        flow_unit_index=super.readInt(Flow_Unit_Index);
        // Init overwrites every field from storage, so the field initializer values hold only
        // until Init runs. The coefficient read passes 1 as the second argument.
        coefficient=super.readFloat(Flow_Coefficient,1);

    }


    public float getCoefficient() {
        return coefficient;
    }

    /**
     * The write goes to the field first and then to storage. Bypassing the setter would leave the
     * stored value stale.
     */
    public void setCoefficient(float coefficient) {
        this.coefficient = coefficient;
        super.saveFloat(Flow_Coefficient,coefficient);
    }

    public int getFlow_unit_index() {
        return flow_unit_index;
    }

    public void setFlow_unit_index(int flow_unit_index) {
        this.flow_unit_index = flow_unit_index;
        super.saveInt(Flow_Unit_Index, flow_unit_index);
    }

    public int getFlow_mode_one() {
        return flow_mode_one;
    }

    public void setFlow_mode_one(int flow_mode_one) {
        this.flow_mode_one = flow_mode_one;
        super.saveInt(Flow_Mode_One, flow_mode_one);
    }

    public int getFlow_mode_two() {
        return flow_mode_two;
    }

    public void setFlow_mode_two(int flow_mode_two) {
        this.flow_mode_two = flow_mode_two;
        super.saveInt(Flow_Mode_Two, flow_mode_two);
    }

    public int getFlow_mode_three() {
        return flow_mode_three;
    }

    public void setFlow_mode_three(int flow_mode_three) {
        this.flow_mode_three = flow_mode_three;
        super.saveInt(Flow_Mode_Three, flow_mode_three);
    }

    public int getFlow_length() {
        return flow_length;
    }

    public void setFlow_length(int flow_length) {
        this.flow_length = flow_length;
        super.saveInt(Flow_Length, flow_length);
    }

    public int getFlow_width() {
        return flow_width;
    }

    public void setFlow_width(int flow_width) {
        this.flow_width = flow_width;
        super.saveInt(Flow_Width, flow_width);
    }

    public int getFlow_area() {
        return flow_area;
    }

    public void setFlow_area(int flow_area) {
        this.flow_area = flow_area;
        super.saveInt(Flow_Area, flow_area);
    }

    /**
     * These are the storage keys. Renaming one makes Init read a different entry from the one
     * earlier saves used.
     */
    private final String Flow_Mode_One = "flow_mode_one";

    private final String Flow_Mode_Two = "flow_mode_two";

    private final String Flow_Mode_Three = "flow_mode_three";

    private final String Flow_Length = "flow_length";

    private final String Flow_Width = "flow_width";

    private final String Flow_Area = "flow_area";


    /**
     * These initial values are what the getters return before Init.
     */
    private int flow_mode_one = 0;

    private int flow_mode_two = 0;

    private int flow_mode_three = 0;

    private int flow_length = 30;

    private int flow_width = 40;

    private int flow_area = 100;

    private final String Flow_Unit_Index = "flow_unit_index";

    private int flow_unit_index = 1;

    private final String Flow_Coefficient = "flow_coefficient";

    private float coefficient=0.12f;
}
