/*
 * Holds one rate row read by DBAdapter.getPoints: the points charged for weekday and for weekend
 * nights, and the inclusive date range they apply to, kept as ISO text and parsed into LocalDate
 * only while the nights are walked.
 */
package com.rensatec.dvccalculator;

public class classDatePoints {

    /**
     * Class Variables
     */
    private int m_nWeekday = 0;
    private int m_nWeekend = 0;
    private String m_szDateFrom;
    private String m_szDateTo;

    /**
     * Get:Weekday
     */
    public int getWeekday() {
        return m_nWeekday;
    }

    /**
     * Set:Weekday
     */
    public void setWeekday(int nValue) {
        m_nWeekday = nValue;
    }

    /**
     * Get:Weekend
     */
    public int getWeekend() {
        return m_nWeekend;
    }

    /**
     * Set:Weekend
     */
    public void setWeekend(int nValue) {
        m_nWeekend = nValue;
    }

    /**
     * Get:DateFrom
     */
    public String getDateFrom() {
        return m_szDateFrom;
    }

    /**
     * Set:DateFrom
     */
    public void setDateFrom(String szValue) {
        m_szDateFrom = szValue;
    }

    /**
     * Get:DateTo
     */
    public String getDateTo() {
        return m_szDateTo;
    }

    /**
     * Set:DateTo
     */
    public void setDateTo(String szValue) {
        m_szDateTo = szValue;
    }

}
