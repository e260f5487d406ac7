/*
 * Computes a table-driven 16-bit CRC over byte arrays or ByteBuffers and attaches the two-byte
 * checksum to data. Each getCRC16 overload starts from zero. For every byte, it indexes the table
 * with the low eight bits of crc XOR the unsigned byte, then XORs in crc shifted right by eight,
 * so the result stays within 0..0xFFFF. The addCRC16_* array methods compute the CRC of the whole
 * input and return a new array two bytes longer, with the checksum placed before or after the
 * data. addCRC16_FRONT instead writes the checksum in place into the first two bytes of a
 * ByteBuffer.
 */
package pritevel.DCNEH;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CRC16 
{
    
    // CRC-16 lookup table for the reflected polynomial 0xA001
    static char[] table=new char[]{
     (char)0x0000, (char)0xC0C1, (char)0xC181, (char)0x0140, (char)0xC301, (char)0x03C0, (char)0x0280, (char)0xC241, 
     (char)0xC601, (char)0x06C0, (char)0x0780, (char)0xC741, (char)0x0500, (char)0xC5C1, (char)0xC481, (char)0x0440, 
     (char)0xCC01, (char)0x0CC0, (char)0x0D80, (char)0xCD41, (char)0x0F00, (char)0xCFC1, (char)0xCE81, (char)0x0E40, 
     (char)0x0A00, (char)0xCAC1, (char)0xCB81, (char)0x0B40, (char)0xC901, (char)0x09C0, (char)0x0880, (char)0xC841, 
     (char)0xD801, (char)0x18C0, (char)0x1980, (char)0xD941, (char)0x1B00, (char)0xDBC1, (char)0xDA81, (char)0x1A40, 
     (char)0x1E00, (char)0xDEC1, (char)0xDF81, (char)0x1F40, (char)0xDD01, (char)0x1DC0, (char)0x1C80, (char)0xDC41, 
     (char)0x1400, (char)0xD4C1, (char)0xD581, (char)0x1540, (char)0xD701, (char)0x17C0, (char)0x1680, (char)0xD641, 
     (char)0xD201, (char)0x12C0, (char)0x1380, (char)0xD341, (char)0x1100, (char)0xD1C1, (char)0xD081, (char)0x1040, 
     (char)0xF001, (char)0x30C0, (char)0x3180, (char)0xF141, (char)0x3300, (char)0xF3C1, (char)0xF281, (char)0x3240, 
     (char)0x3600, (char)0xF6C1, (char)0xF781, (char)0x3740, (char)0xF501, (char)0x35C0, (char)0x3480, (char)0xF441, 
     (char)0x3C00, (char)0xFCC1, (char)0xFD81, (char)0x3D40, (char)0xFF01, (char)0x3FC0, (char)0x3E80, (char)0xFE41, 
     (char)0xFA01, (char)0x3AC0, (char)0x3B80, (char)0xFB41, (char)0x3900, (char)0xF9C1, (char)0xF881, (char)0x3840, 
     (char)0x2800, (char)0xE8C1, (char)0xE981, (char)0x2940, (char)0xEB01, (char)0x2BC0, (char)0x2A80, (char)0xEA41, 
     (char)0xEE01, (char)0x2EC0, (char)0x2F80, (char)0xEF41, (char)0x2D00, (char)0xEDC1, (char)0xEC81, (char)0x2C40, 
     (char)0xE401, (char)0x24C0, (char)0x2580, (char)0xE541, (char)0x2700, (char)0xE7C1, (char)0xE681, (char)0x2640, 
     (char)0x2200, (char)0xE2C1, (char)0xE381, (char)0x2340, (char)0xE101, (char)0x21C0, (char)0x2080, (char)0xE041, 
     (char)0xA001, (char)0x60C0, (char)0x6180, (char)0xA141, (char)0x6300, (char)0xA3C1, (char)0xA281, (char)0x6240, 
     (char)0x6600, (char)0xA6C1, (char)0xA781, (char)0x6740, (char)0xA501, (char)0x65C0, (char)0x6480, (char)0xA441, 
     (char)0x6C00, (char)0xACC1, (char)0xAD81, (char)0x6D40, (char)0xAF01, (char)0x6FC0, (char)0x6E80, (char)0xAE41, 
     (char)0xAA01, (char)0x6AC0, (char)0x6B80, (char)0xAB41, (char)0x6900, (char)0xA9C1, (char)0xA881, (char)0x6840, 
     (char)0x7800, (char)0xB8C1, (char)0xB981, (char)0x7940, (char)0xBB01, (char)0x7BC0, (char)0x7A80, (char)0xBA41, 
     (char)0xBE01, (char)0x7EC0, (char)0x7F80, (char)0xBF41, (char)0x7D00, (char)0xBDC1, (char)0xBC81, (char)0x7C40, 
     (char)0xB401, (char)0x74C0, (char)0x7580, (char)0xB541, (char)0x7700, (char)0xB7C1, (char)0xB681, (char)0x7640, 
     (char)0x7200, (char)0xB2C1, (char)0xB381, (char)0x7340, (char)0xB101, (char)0x71C0, (char)0x7080, (char)0xB041, 
     (char)0x5000, (char)0x90C1, (char)0x9181, (char)0x5140, (char)0x9301, (char)0x53C0, (char)0x5280, (char)0x9241, 
     (char)0x9601, (char)0x56C0, (char)0x5780, (char)0x9741, (char)0x5500, (char)0x95C1, (char)0x9481, (char)0x5440, 
     (char)0x9C01, (char)0x5CC0, (char)0x5D80, (char)0x9D41, (char)0x5F00, (char)0x9FC1, (char)0x9E81, (char)0x5E40, 
     (char)0x5A00, (char)0x9AC1, (char)0x9B81, (char)0x5B40, (char)0x9901, (char)0x59C0, (char)0x5880, (char)0x9841, 
     (char)0x8801, (char)0x48C0, (char)0x4980, (char)0x8941, (char)0x4B00, (char)0x8BC1, (char)0x8A81, (char)0x4A40, 
     (char)0x4E00, (char)0x8EC1, (char)0x8F81, (char)0x4F40, (char)0x8D01, (char)0x4DC0, (char)0x4C80, (char)0x8C41, 
     (char)0x4400, (char)0x84C1, (char)0x8581, (char)0x4540, (char)0x8701, (char)0x47C0, (char)0x4680, (char)0x8641, 
     (char)0x8201, (char)0x42C0, (char)0x4380, (char)0x8341, (char)0x4100, (char)0x81C1, (char)0x8081, (char)0x4040
    };
    
    /**
     * Returns 0 for an empty array; each step depends on the previous crc, so the bytes must be
     * fed in their order.
     */
    public static int getCRC16(byte[] buf)
    {
        int i,crc=0x0000;
        for(i = 0; i < buf.length; i++)
        {
            int i1=buf[i];
            // Java bytes are signed, so this maps them into 0..255; for example, -1 becomes 255.
            if(i1<0)i1+=256;
            crc = table[(i1 ^ crc) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    /**
     * Reads from start up to the buffer's limit and leaves position at the limit. When noflip is
     * false, the buffer is flipped first, so a buffer that was just written gets its limit set to
     * the written end; pass true when the limit already marks the end of the data.
     */
    public static int getCRC16(ByteBuffer buf,int start,boolean noflip)
    {
        int i,crc=0x0000;
        if(!noflip){
            buf.flip();
        }
        buf.position(start);
        while(buf.hasRemaining()) {
            i=buf.get();
            if(i<0)i+=256;
            crc = table[(i ^ crc) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    /**
     * Covers only the bytes between the current position and the limit and leaves position at the
     * limit, so a second call on the same buffer returns 0.
     */
    public static int getCRC16(ByteBuffer buf)
    {
        int i,crc=0x0000;
        while(buf.hasRemaining()) {
            i=buf.get();
            if(i<0)i+=256;
            crc = table[(i ^ crc) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }

    public static void addCRC16_FRONT(ByteBuffer buf){
        // A nonzero position is taken as a freshly written frame: flip sets limit to the written
        // end and position to 0.
        if(buf.position()!=0)buf.flip();
        // The first two bytes are reserved for the checksum itself, so they are left out of the
        // CRC.
        buf.position(2);
        char c=(char)getCRC16(buf);
        System.out.println("CRC"+(int)c);
        // After the CRC read, position equals the limit, so flip keeps that limit and rewinds to 0
        // for the write.
        buf.flip();
        buf.mark();
        // Writes the CRC into bytes 0 and 1 in the buffer's byte order, which is big-endian unless
        // changed; reset then returns position to 0, so the caller gets the whole frame ready to
        // read.
        buf.putChar(c);
        buf.reset();
    }

    /**
     * Copies the data into an array two bytes longer and appends CRC16, cut to a short and encoded
     * by ByteUtil.getBytes1; the LF variant differs only in using getBytes2.
     */
    private static byte [] addCRC16_HF_END(byte []buf, int CRC16){
        byte CRC16b[]=new byte[buf.length+2];
        System.arraycopy(buf, 0, CRC16b, 0, buf.length);
        byte crc16[]=ByteUtil.getBytes1((short) CRC16);
        System.arraycopy(crc16, 0, CRC16b, buf.length, crc16.length);
        return CRC16b;
    }

    public static byte [] addCRC16_LF_END(byte []buf, int CRC16){
        byte CRC16b[]=new byte[buf.length+2];
        System.arraycopy(buf, 0, CRC16b, 0, buf.length);
        byte crc16[]=ByteUtil.getBytes2((short) CRC16);
        System.arraycopy(crc16, 0, CRC16b, buf.length, crc16.length);
        return CRC16b;
    }

    /**
     * Puts the encoded checksum at indexes 0 and 1 and shifts the data to start at index 2.
     */
    private static byte [] addCRC16_HF_FRONT(byte []buf, int CRC16){
        byte CRC16b[]=new byte[buf.length+2];
        byte crc16[]=ByteUtil.getBytes1((short) CRC16);
        System.arraycopy(crc16, 0, CRC16b, 0, crc16.length);
        System.arraycopy(buf, 0, CRC16b, 2, buf.length);
        return CRC16b;
    }

    private static byte [] addCRC16_LF_FRONT(byte []buf, int CRC16){
        byte CRC16b[]=new byte[buf.length+2];
        byte crc16[]=ByteUtil.getBytes2((short) CRC16);
        System.arraycopy(crc16, 0, CRC16b, 0, crc16.length);
        System.arraycopy(buf, 0, CRC16b, 2, buf.length);
        return CRC16b;
    }

    /**
     * The checksum covers only the original data, computed before the copy that adds the two extra
     * bytes.
     */
    public static byte [] addCRC16_HF_END(byte []buf){
        return addCRC16_HF_END(buf,getCRC16(buf));
    }

    public static byte [] addCRC16_LF_END(byte []buf){
        return addCRC16_LF_END(buf,getCRC16(buf));
    }

    public static byte [] addCRC16_HF_FRONT(byte []buf){
        return addCRC16_HF_FRONT(buf,getCRC16(buf));
    }

    public static byte [] addCRC16_LF_FRONT(byte []buf){
        return addCRC16_LF_FRONT(buf,getCRC16(buf));
    }

}
