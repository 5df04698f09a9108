package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SMSEntity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Обработчик ответа AT+CMGL
 */
public class ATCMGLHandler implements Handler {

    @Override
    public void Handle(SIM5320 modem) throws IOException {
        String answer = "";
        ArrayList<SMSEntity> sms_list = new ArrayList<>();
        // The list ends with OK, or with an error reply such as ERROR or +CMS ERROR: 321.
        while (!answer.equals("OK") && !answer.contains("ERROR")) {
            answer = modem.CurrentDataTunnel.ReadLine();
            String[] header = answer.split(" ", 2);
            if (header[0].equals("+CMGL:")) {
                // The fifth field is the timestamp, whose date and time are split by a comma too.
                String[] header_values = header[1].split(",", 5);
                SMSEntity newSms = new SMSEntity();
                newSms.Index = header_values[0];
                newSms.FromNumber = header_values[2].replace("\"", "");
                newSms.Date = header_values[4].replace("\"", "");
                String data = modem.CurrentDataTunnel.ReadLine();
                newSms.Message = modem.BigEndianDecode(data);
                sms_list.add(newSms);
            }
        }
        if (modem.Events != null)
            modem.Events.SMSArrived(sms_list);
    }
}
