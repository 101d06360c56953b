/*
 * Holds four colour maxima as plain int fields that are 0 until their setters run. Nothing here
 * checks that a value is positive or in range.
 */
package com.tvt.live.popup.bean;

/** The colour maxima a device reports. */
public class IPCColorValue {
    /**
     * Defaults to 0; its setter stores any int, negative ones included.
     */
    private int m_iMaxBrightness;
    private int m_iMaxConstrast;
    private int m_iMaxSaturation;
    private int m_iMaxHue;

    public int getM_iMaxBrightness() {
        return m_iMaxBrightness;
    }

    public void setM_iMaxBrightness(int value) {
        m_iMaxBrightness = value;
    }

    public int getM_iMaxConstrast() {
        return m_iMaxConstrast;
    }

    public void setM_iMaxConstrast(int value) {
        m_iMaxConstrast = value;
    }

    public int getM_iMaxSaturation() {
        return m_iMaxSaturation;
    }

    public void setM_iMaxSaturation(int value) {
        m_iMaxSaturation = value;
    }

    public int getM_iMaxHue() {
        return m_iMaxHue;
    }

    public void setM_iMaxHue(int value) {
        m_iMaxHue = value;
    }
}
