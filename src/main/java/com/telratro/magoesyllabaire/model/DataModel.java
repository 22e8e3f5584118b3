package com.telratro.magoesyllabaire.model;

import java.io.Serializable;

/**
 * Holds one item across three levels, with a label and id per level, plus its image, color and
 * check-box state. Fields are public and mutable, so holders of the same instance see each other's
 * changes. Serializable, so a list of them can be kept in a fragment's arguments.
 */
public class DataModel implements Serializable {

    public String[] TBL_STRING;
    public String ID_ITEM_LEVL_1;
    public String LABEL_ITEM_LEVL_1;
    public String ID_ITEM_LEVL_2;
    public String LABEL_ITEM_LEVL_2;
    public String ID_ITEM_LEVL_3;
    public String LABEL_ITEM_LEVL_3;
    public int IMAGE_SRC_ITEM;
    public String COLOR_ITEM;
    public Boolean IS_CHECK_BOX;
    public Boolean ENABLE_CHECK_BOX;
    public Boolean SET_CHECKED_CHECK_BOX;

    /**
     * Stores every argument as given with no checks; any may be null, and the array is kept as the
     * same reference, not copied.
     */
    public DataModel (
            String[] tblstring,
            String idItemParent,
            String nameItemParent,
            String idItemDefaultChild,
            String labelsItemsDefaultChild,
            String idItemChild,
            String nameItemChild,
            int idImageSrcItemChild,
            String idColorItemChild,
            Boolean initCheckBox,
            Boolean enableCheckBox,
            Boolean setCheckedCheckBox
    ) {
        TBL_STRING = tblstring;

        ID_ITEM_LEVL_1 = idItemParent;
        LABEL_ITEM_LEVL_1 = nameItemParent;

        // The second-level parameters are named as a default child, while the fields call it level
        // 2.
        ID_ITEM_LEVL_2 = idItemDefaultChild;
        LABEL_ITEM_LEVL_2 = labelsItemsDefaultChild;

        ID_ITEM_LEVL_3 = idItemChild;
        LABEL_ITEM_LEVL_3 = nameItemChild;
        IMAGE_SRC_ITEM = idImageSrcItemChild;
        COLOR_ITEM = idColorItemChild;

        // Boxed Booleans may be null, so unboxing them into boolean throws.
        IS_CHECK_BOX = initCheckBox;
        ENABLE_CHECK_BOX = enableCheckBox;
        SET_CHECKED_CHECK_BOX = setCheckedCheckBox;

    }


}
