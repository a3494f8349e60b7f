package com.teltario.draw.idrawtoolschanged;

/**
 * Told of the brush the picker starts with and of each change to it.
 */
public interface IDrawtoolsChanged {
    enum AttType {
        TYPE, COLOR, WIDTH, ALPHA
    }

    void drawToolInit(DrawToolAttribute drawToolAtt);

    /**
     * attTypeChange names what changed. The picker always sends exactly one.
     */
    void onDrawToolChanged(DrawToolAttribute drawToolAtt, DrawToolAttribute oldDrawToolAtt, AttType[] attTypeChange);
}
