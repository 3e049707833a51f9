/*
 * Carries the user's calculator choices between DBAdapter.getSettings, setSettings and the points
 * and dining lookups, and derives the stay's start and end dates from year, month, day and nights.
 */
package com.rensatec.dvccalculator;

import org.joda.time.LocalDate;

public class classSettings {

    /**
     * Class Variables
     */
    private Integer m_resort_id;
    private Integer m_room_id;
    private Integer m_view_id;
    private Integer m_year;
    private Integer m_month;
    private Integer m_day;
    private Integer m_nights;
    private Integer m_adult;
    private Integer m_child;

    private Integer m_type_id;

    private String m_url;


    /**
     * Get:Resort
     */
    public int getResort() {
        return m_resort_id;
    }

    /**
     * Set:Resort
     */
    public void setResort(int nValue) {
        m_resort_id = nValue;
    }

    /**
     * Get:Room
     */
    public int getRoom() {
        return m_room_id;
    }

    /**
     * Set:Room
     */
    public void setRoom(int nValue) {
        m_room_id = nValue;
    }

    /**
     * Get:View
     */
    public int getView() {
        return m_view_id;
    }

    /**
     * Set:View
     */
    public void setView(int nValue) {
        m_view_id = nValue;
    }

    /**
     * Get:Year
     */
    public int getYear() {
        return m_year;
    }

    /**
     * Set:Year
     */
    public void setYear(int nValue) {
        m_year = nValue;
    }

    /**
     * Get:Month
     */
    public int getMonth() {
        return m_month;
    }

    /**
     * Set:Month
     */
    public void setMonth(int nValue) {
        m_month = nValue;
    }

    /**
     * Get:Day
     */
    public int getDay() {
        return m_day;
    }

    /**
     * Set:Day
     */
    public void setDay(int nValue) {
        m_day = nValue;
    }

    /**
     * Get:Nights
     */
    public int getNights() {
        return m_nights;
    }

    /**
     * Set:Nights
     */
    public void setNights(int nValue) {
        m_nights = nValue;
    }


    /**
     * Get:URL
     */
    public String getURL() {
        return m_url;
    }

    /**
     * Set:URL
     */
    public void setURL(String szValue) {
        m_url = szValue;
    }

    /**
     * Get:Adult
     */
    public int getAdult() {
        return m_adult;
    }

    /**
     * Set:Adult
     */
    public void setAdult(int nValue) {
        m_adult = nValue;
    }

    /**
     * Get:Child
     */
    public int getChild() {
        return m_child;
    }

    /**
     * Set:Child
     */
    public void setChild(int nValue) {
        m_child = nValue;
    }

    /**
     * Get:Type
     */
    public int getType() {
        return m_type_id;
    }

    /**
     * Set:Type
     */
    public void setType(int nValue) {
        m_type_id = nValue;
    }

    /**
     * Joins year, month and day with hyphens and no zero padding, so month 3 and day 5 appear as
     * -3-5 in the text handed to LocalDate; all three must be set first.
     */
    public LocalDate getDateFrom() {
        return new LocalDate(m_year + "-" + m_month + "-" + m_day);
    }

    /**
     * Adds nights to the start date, so 7 nights ends seven days later; getPoints counts the
     * nights before this date, never the end date itself.
     */
    public LocalDate getDateTo() {
        return new LocalDate(m_year + "-" + m_month + "-" + m_day).plusDays(m_nights);
    }
}
