/*
 * Reads one parameter value whose encoding is picked by the type of the definition it points to,
 * so the definitions must have been read first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class ParamValue
{
    short paramIndex;
    short intValue;
    boolean boolValue;
    
    static ParamValue read( DataInputStream in, ParamDef[] defs )
    {
        ParamValue param=new ParamValue();
        
        try
        {
            // The index is read as a variable-length integer and must fall within defs.
            param.paramIndex = (short)StreamUtil.readVarInt(in);
            switch( defs[ param.paramIndex ].type )
            {
                // Type 0 is a UTF string; reading it moves the stream past the value.
                case 0: (in.readUTF()).intern(); break;
                // The 32-bit value is cut down to a short.
                case 1: param.intValue = (short)in.readInt(); break;
                case 2: param.boolValue = in.readBoolean(); break;
            }
        }
        catch( IOException ioe )
        {
            ioe.printStackTrace();
        }
        
        return param;
    }
}
