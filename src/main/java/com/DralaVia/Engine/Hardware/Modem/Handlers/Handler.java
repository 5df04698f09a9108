package com.DralaVia.Engine.Hardware.Modem.Handlers;

import com.DralaVia.Engine.Hardware.Modem.SIM5320;

import java.io.IOException;

/**
 * Обработчик ответов модема на команды AT
 */
public interface Handler {
    void Handle(SIM5320 modem) throws IOException;
}
