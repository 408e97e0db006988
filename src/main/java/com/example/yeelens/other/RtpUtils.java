/*
 * Static readers for a packet format with a 19-byte header before the H.264 payload. Byte 1 is an
 * 8-bit sequence number, bytes 2 to 9 and 10 to 17 hold two big-endian 64-bit fields, and byte 18
 * packs a 2-bit frame type above a 6-bit NAL count. Byte 19 is the NAL header, and for FU-A
 * packets byte 20 is the FU header carrying start and end bits and the real type. The methods do
 * no bounds checks except makeSingleNalu, so callers must pass packets long enough for the bytes
 * they read.
 */
package com.example.yeelens.other;

public class RtpUtils {
	public static final int RTP_HEADER_LEN = 19;
	public static final int NALU_NUM_OFFSET = 18;
	public static final int FU_A = 28;
	public static final int NALU_TYPE_SPS = 7;
	public static final int NALU_TYPE_PPS = 8;
	public static final int NALU_TYPE_SEI = 6;
	public static final int NALU_TYPE_OFFSET = 19;
	public static final int SEQUENCE_OFFSET = 2;
	public static final int TIMESTAME_OFFSET = 10;

	/**
	 * NALU type of the packet; for FU-A packets it is taken from the FU header.
	 *
	 * @param rtpPack
	 * @return
	 */
	public static int getNaluType(byte[] rtpPack){
		// For example, byte 19 = 0x7C gives type 28 (FU-A), so byte 20 = 0x85 yields 5; a single
		// packet with byte 19 = 0x67 yields 7.
		int type = 0;
		
		if((( rtpPack[RTP_HEADER_LEN] & 0x1f) == FU_A))
                type = rtpPack[RTP_HEADER_LEN + 1] & 0x1f;
		else
            type = rtpPack[RTP_HEADER_LEN] & 0x1f;
		
		return type;
	}
	
	/**
	 * packet serial number of RTP pack
	 * 
	 * @param pack
	 * @return
	 */
	public static long getPackNum(byte[] pack){
		// Each byte is masked to 0..255 before the long shifts, so no sign extension occurs; bytes
		// 00 .. 00 01 02 give 258.
		long num0 = pack[SEQUENCE_OFFSET] & 0xFF;
		long num1 = pack[SEQUENCE_OFFSET + 1] & 0xFF;
		long num2 = pack[SEQUENCE_OFFSET + 2] & 0xFF;
		long num3 = pack[SEQUENCE_OFFSET + 3] & 0xFF;
		long num4 = pack[SEQUENCE_OFFSET + 4] & 0xFF;
		long num5 = pack[SEQUENCE_OFFSET + 5] & 0xFF;
		long num6 = pack[SEQUENCE_OFFSET + 6] & 0xFF;
		long num7 = pack[SEQUENCE_OFFSET + 7] & 0xFF;
		long seq = (num0 << 56) + (num1 << 48) + (num2 << 40) + 
				(num3 << 32) + (num4 << 24) + (num5 << 16) + 
				(num6 << 8) + num7;
		
		return seq;
	}
	
	public static long getTimeStamp(byte[] pack){
		long num0 = pack[TIMESTAME_OFFSET] & 0xFF;
		long num1 = pack[TIMESTAME_OFFSET + 1] & 0xFF;
		long num2 = pack[TIMESTAME_OFFSET + 2] & 0xFF;
		long num3 = pack[TIMESTAME_OFFSET + 3] & 0xFF;
		long num4 = pack[TIMESTAME_OFFSET + 4] & 0xFF;
		long num5 = pack[TIMESTAME_OFFSET + 5] & 0xFF;
		long num6 = pack[TIMESTAME_OFFSET + 6] & 0xFF;
		long num7 = pack[TIMESTAME_OFFSET + 7] & 0xFF;
		long seq = (num0 << 56) + (num1 << 48) + (num2 << 40) + 
				(num3 << 32) + (num4 << 24) + (num5 << 16) + 
				(num6 << 8) + num7;
		return seq;
	}

	 /**
	  * Returns 0 if the packet is too short, overruns its array or does not fit outBuf with a
	  * 4-byte start code; otherwise a 119-byte packet copies 100 payload bytes after 00 00 00 01
	  * and returns 104.
	  */
	 public static int makeSingleNalu(byte[] rtpPack, int num, byte[] outBuf){ 
		 if (num <= RTP_HEADER_LEN || num > rtpPack.length
				 || num - RTP_HEADER_LEN + 4 > outBuf.length) {
			 return 0;
		 }
		 
         outBuf[ 0 ] = 0x00; 
         outBuf[ 1 ] = 0x00; 
         outBuf[ 2 ] = 0x00; 
         outBuf[ 3 ] = 0x01;  
         System.arraycopy(rtpPack, RTP_HEADER_LEN, outBuf, 4, num - RTP_HEADER_LEN);

         int size = num - RTP_HEADER_LEN + 4 ;

         return size;  
}
	 
	 /**
	  * Any value other than 28 counts as a single NAL unit.
	  */
	 public static boolean isSingleNalu(byte[] rtpPack){
		int type = rtpPack[RTP_HEADER_LEN] & 0x1f;
		return (type != FU_A );
	 }

	/**
	 * the beginning of NALU
	 * 
	 * @param pack
	 * @return
	 */
	public static boolean isNaluStart(byte[] pack) {
		// Reads the FU header, so the result has meaning only for FU-A packets.
		return (pack[RTP_HEADER_LEN + 1] & 0x80) > 0 ;
	}
	
	/**
	 * the end of NALU
	 * @param pack
	 * @return
	 */
	public static boolean isNaluEnd(byte[] pack) {
		return (pack[RTP_HEADER_LEN + 1] & 0x40) > 0 ;
	}

	public static byte getFragNaluType(byte[] pack) {
		// Keeps the top three bits of the indicator and the type from the FU header: 0x7C and 0x85
		// give 0x60 | 0x05 = 0x65.
		byte naluType = (byte) (pack[RTP_HEADER_LEN] & 0xe0 | pack[RTP_HEADER_LEN + 1] & 0x1f);
		return naluType;
	}

	public static boolean isSPS(byte[] pack) {
		return getNaluType(pack) == NALU_TYPE_SPS;
	}

	public static boolean isPPS(byte[] pack) {
		return getNaluType(pack) == NALU_TYPE_PPS;
	}

	public static boolean isSEI(byte[] pack) {
		return  getNaluType(pack) == NALU_TYPE_SEI;
	}
	
	public static byte getNaluNum(byte[] pack){
		// Low six bits of byte 18, range 0 to 63.
		byte naluNum =  (byte)((pack[NALU_NUM_OFFSET] & 0x3f));
		return naluNum;
	}
	
	public static int getVSeqNum(byte[] pack){
		return (pack[1] & 0xFF);
	}
	
	/**
	 * The top two bits of byte 18 select the type; 0x45 gives 1, TYPE_0X. A 2-bit value is always
	 * 0 to 3, so TYPE_NULL is never returned.
	 */
	public static FrameType getRefType(byte[] pack ){		
		FrameType ref = FrameType.TYPE_NULL;
		int type = (pack[NALU_NUM_OFFSET] & 0xc0);
		type = type >> 6;
		
		if(type == 0){
			ref = FrameType.TYPE_IDR;
		}else if(type == 1){
			ref = FrameType.TYPE_0X;
		}else if(type == 2){
			ref = FrameType.TYPE_2X;
		}else if(type == 3){
			ref = FrameType.TYPE_4X;
		}
			
		return ref;
	}
}
