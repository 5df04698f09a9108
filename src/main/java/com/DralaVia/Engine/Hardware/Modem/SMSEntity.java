/*
 * Plain holder for one text message's index, sender, body and date, all kept as strings.
 */
package com.DralaVia.Engine.Hardware.Modem;

public class SMSEntity
{
    public String Index;
    public String FromNumber;
    public String Message;
    public String Date;
}
