/*
 * Holds one resort row from DBAdapter.getAllResorts, its id, name and url; toString returns the
 * name so a list can display the objects as they are.
 */
package com.rensatec.dvccalculator;

public class classResort {

    /**
     * Class Variables
     */
    private int m_nID = 0;
    private String m_szName;
    private String m_szURL;

    /**
     * Get:ID
     */
    public int getID() {
        return m_nID;
    }

    /**
     * Set:ID
     */
    public void setID(int nValue) {
        m_nID = nValue;
    }

    /**
     * Get:Name
     */
    public String getName() {
        return m_szName;
    }

    /**
     * Set:Name
     */
    public void setName(String szValue) {
        m_szName = szValue;
    }

    /**
     * Get:URL
     */
    public String getURL() {
        return m_szURL;
    }

    /**
     * Set:URL
     */
    public void setURL(String szValue) {
        m_szURL = szValue;
    }

    /**
     * Return Name to top level adapter
     */
    public String toString(){
        return m_szName;
    }
}
