/*
 * Reads one parameter definition from a stream: an interned name and a type code held in one
 * unsigned byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class ParamDef
{
    String name;
    short type;
    
    static ParamDef read( DataInputStream in )
    {
        ParamDef param = new ParamDef();
        
        try
        {
            param.name = (in.readUTF()).intern();
            param.type = (short)in.readUnsignedByte();
        }
        catch( IOException ioe )
        {
            // On a read error the trace is printed and the partly filled object is still returned.
            ioe.printStackTrace();
        }
        
        return param;
    }
}
