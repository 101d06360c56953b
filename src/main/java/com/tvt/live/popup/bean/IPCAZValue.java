/*
 * Holds one channel's AZ lens state as plain fields with getters and setters. DevAZFocusConfigView
 * reads the IR switch, focus type, time interval and interval list from it, and hides a row whose
 * value is -1 or null.
 */
package com.tvt.live.popup.bean;

import java.util.ArrayList;
import java.util.List;

/** A channel's AZ (zoom / focus) lens state. */
public class IPCAZValue {
    private String nodeID;
    private boolean m_bSupportAZ;
    /** 1 on, 0 off, -1 not known. */
    private int m_iIRChangeFoucsSwitch = -1;
    /**
     * Final and never null, and it has no setter, so callers fill it through the list that
     * getM_strFocusTypeList returns.
     */
    private final List<String> m_strFocusTypeList = new ArrayList<>();
    private String m_strFocusType;
    private String m_strTimeInterval;
    /**
     * May stay null, and DevAZFocusConfigView then hides its interval-list row; otherwise the
     * items are shown joined with ", ".
     */
    private String[] m_strTimeIntervalList;

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public boolean getM_bSupportAZ() {
        return m_bSupportAZ;
    }

    public void setM_bSupportAZ(boolean value) {
        m_bSupportAZ = value;
    }

    public int getM_iIRChangeFoucsSwitch() {
        return m_iIRChangeFoucsSwitch;
    }

    public void setM_iIRChangeFoucsSwitch(int value) {
        m_iIRChangeFoucsSwitch = value;
    }

    /**
     * Returns the bean's own list, not a copy, so anything added to it changes this bean.
     */
    public List<String> getM_strFocusTypeList() {
        return m_strFocusTypeList;
    }

    public String getM_strFocusType() {
        return m_strFocusType;
    }

    public void setM_strFocusType(String value) {
        m_strFocusType = value;
    }

    public String getM_strTimeInterval() {
        return m_strTimeInterval;
    }

    public void setM_strTimeInterval(String value) {
        m_strTimeInterval = value;
    }

    public String[] getM_strTimeIntervalList() {
        return m_strTimeIntervalList;
    }

    public void setM_strTimeIntervalList(String[] value) {
        m_strTimeIntervalList = value;
    }
}
