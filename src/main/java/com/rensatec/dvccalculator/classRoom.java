package com.rensatec.dvccalculator;

/**
 * One room row: id and name, as read by getRooms(). The spinner shows the name through toString().
 */
public class classRoom {

    /**
     * Class Variables
     */
    private int m_nID = 0;
    private String m_szName;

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
     * Set:Name
     */
    public void setName(String szValue) {
        m_szName = szValue;
    }

    /**
     * Return Name to top level adapter
     */
    public String toString(){
        return m_szName;
    }
}
