/*
 * Holds one dining plan's per-day adult and child cost with its name, filled by
 * DBAdapter.getDiningPlan; toString gives the name so a list widget built on these objects shows
 * it directly.
 */
package com.rensatec.dvccalculator;

public class classDiningPlan {

    /**
     * Class Variables
     */
    private String m_szName;
    private float m_fAdult = 0.0f;
    private float m_fChild = 0.0f;

    /**
     * Get:Name
     */
    public String getName() {
        return m_szName;
    }

    /**
     * Set:Name
     */
    public void setName(String szData) {
        m_szName = szData;
    }

    /**
     * Get:Adult
     */
    public float getAdult() {
        return m_fAdult;
    }

    /**
     * Set:Adult
     */
    public void setAdult(float fData) {
        m_fAdult = fData;
    }

    /**
     * Get:Child
     */
    public float getChild() {
        return m_fChild;
    }

    /**
     * Set:Child
     */
    public void setChild(float fData) {
        m_fChild = fData;
    }

    /**
     * Return Name to top level adapter
     */
    public String toString(){
        return m_szName;
    }
}
