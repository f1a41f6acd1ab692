/*
 * Holds the reply to removing an item from the cart. It has the same three string fields as
 * AddItemToCartVO, including the spellings statuCode and messsge, and all of them start as null.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

public class RemoveFromCartVO
{   
    private String statuCode;

    private String messsge;

    private String status;

    public String getStatuCode ()
    {
        return statuCode;
    }

    public void setStatuCode (String statuCode)
    {
        this.statuCode = statuCode;
    }

    public String getMesssge ()
    {
        return messsge;
    }

    public void setMesssge (String messsge)
    {
        this.messsge = messsge;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        // Prints the fields under the generic "ClassPojo" label.
        return "ClassPojo [statuCode = "+statuCode+", messsge = "+messsge+", status = "+status+"]";
    }
}
