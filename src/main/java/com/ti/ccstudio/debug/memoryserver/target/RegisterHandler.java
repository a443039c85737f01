package com.ti.ccstudio.debug.memoryserver.target;

import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;

/**
 * A target register named in the device XML, with its decoders. Its value is read from the
 * target through the engine.
 */
public class RegisterHandler
{
    private final String name;
    private final IDspUser dspUser;
    private final ArrayList<RegisterDecoder> decoders = new ArrayList<RegisterDecoder>();

    public RegisterHandler(String name, IDspUser dspUser)
    {
        this.name = name;
        this.dspUser = dspUser;
    }

    public String getName()
    {
        return name;
    }

    public long readValue()
    {
        // Reads the target on every call; the value is not kept.
        return dspUser.readRegister(name);
    }

    public void addDecoder(RegisterDecoder decoder)
    {
        decoders.add(decoder);
    }

    ArrayList<RegisterDecoder> getDecoders()
    {
        // This is the handler's own list, not a copy, so adding to it adds decoders.
        return decoders;
    }

    /** @return the decoder with the name, or null */
    public RegisterDecoder getDecoder(String decoderName)
    {
        for (RegisterDecoder decoder : decoders)
        {
            // Names are compared exactly; with duplicate names the first one added wins.
            if (decoder.getName().equals(decoderName))
                return decoder;
        }
        return null;
    }
}
