/*
 * Buffers pushed bytes in a CQueue and hands them out one packet at a time. Read peeks a 16-byte
 * header, resynchronises on the magic value when it is wrong, then copies out header and payloads
 * together and drops them from the queue. The magic is read big-endian and the two lengths
 * little-endian through lBytesToInt.
 */
package com.lanbevik;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MediaInputStream extends MediaItemInput
{
	final int BUFFERING_SIZE = 1048576/8;
	final int DECORE_INPUT_SIZE = 128000;
    public byte [] mp4_buffer;
    public CQueue mp4_queue;
    
    public MediaInputStream(){
    	mp4_buffer = new byte[BUFFERING_SIZE+4];
    	mp4_queue=new CQueue();
    	mp4_queue.Init(mp4_buffer,BUFFERING_SIZE);
    	
    }
    
	public MediaItem.media_type_t GetType()  { return MediaItem.media_type_t.MEDIA_TYPE_INPUT_STREAM; }
	public String GetName()		 { return "Stream Input" ; }
	public boolean Connect( MediaItem item) {return true; }
	public boolean ReleaseConnections() {return true; }
	public int GetCaps() {return MEDIA_CAPS_BUFFERIZE; }
	public boolean InputStreamData(byte[] pBuf, int nSize) {
		boolean result=false;
		
        // Accepts a chunk only whole and only when room strictly exceeds nSize: with room 100, a
        // 100-byte chunk is refused.
        if (mp4_queue.q_room() > nSize) {
        	mp4_queue.q_write(pBuf, nSize);
        	result=true;
        }
        return result;
    }
	public boolean Open( String url,  MediaItem.media_input_mode_t mode){
		return true;
	}
	
	public boolean Close(){
		return true;
	}
	
	// input main functions
	public int  GetBufferingSize() { return BUFFERING_SIZE; }
	
	/**
	 * Reads b[0..3] as an unsigned little-endian int: {1,2,0,0} gives 2*256+1 = 513. A top byte of
	 * 128 or more overflows to a negative value.
	 */
	public static int lBytesToInt(byte[] b) {  
		int s = 0;  
		for (int i = 0; i < 3; i++) {  
			if (b[3 - i] >= 0) {  
				s = s + b[3 - i];  
			} else {  
				s = s + 256 + b[3 - i];  
			}  
			s = s * 256;  
		}  
		if (b[0] >= 0) {  
			s = s + b[0];  
		} else {  
			s = s + 256 + b[0];  
		}  
		return s;  
	}  

	
	public int  Read( byte[] mb, int size){
		PCI_PACKET pPacket =new PCI_PACKET();
		byte[] int_buf = new byte[4];
		
		// mb must hold at least 16 bytes here and up to DECORE_INPUT_SIZE later, as headers and
		// packets are peeked into it.
		while(-1!= mp4_queue.q_tryread( mb, 16 /*sizeof(PCI_PACKET)*/))
		{
			
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(mb));
			try {
				pPacket.magic=in.readInt();
				pPacket.frame_type=in.readByte();
				pPacket.video_format=in.readByte();
				pPacket.video_cksum= in.readShort();
				in.read(int_buf, 0, 4);
				pPacket.audio_len=MediaInputStream.lBytesToInt( int_buf);
				in.read(int_buf, 0, 4);
				pPacket.video_len=MediaInputStream.lBytesToInt( int_buf);
			} catch (IOException e) {
			}
			
			// 包头不对时，向后查找下一个包头
			if (2018915346 != pPacket.magic) {
				byte[] tmp = new byte[1024*4];
				byte[] tmp_new;
				int byteRead = 0;
				int tmp_num = 0;
				boolean found = false;
				// Needs a full 4096 bytes queued; with fewer, Read returns 0 and leaves the bytes
				// for a later call.
				while ((byteRead = mp4_queue.q_tryread( tmp, tmp.length)) != -1)
				{  
					for(int i=0;i<byteRead-4; i++)
					{
						tmp_new = new byte[byteRead-i];
						System.arraycopy(tmp, i, tmp_new, 0, byteRead-i);
						DataInputStream in_tmp = new DataInputStream(new ByteArrayInputStream(tmp_new));
						try {
							tmp_num=in_tmp.readInt();
							if(tmp_num == 2018915346)
							{
								mp4_queue.q_drop(i);
								found = true;
								break;
							}
						} catch (IOException e) {
						}
					}
					if (found)
						break;
					// Keeps the last 4 bytes so a magic value split across two chunks is still
					// found.
					mp4_queue.q_drop(byteRead-4);
					
				}
				if(byteRead== -1)
				{
					return 0;
				}
				else
					continue;
			}
			int len = pPacket.video_len+pPacket.audio_len+16;
			
			
			// An oversized or negative length, such as from an overflowed sum, drops only the 4
			// magic bytes so the scan restarts after them.
			if (len > DECORE_INPUT_SIZE || len<0)
			{
				mp4_queue.q_drop(4);
				continue;
			}
			// A packet not yet fully queued stays put and 0 is returned. Example: audio_len 100
			// and video_len 2000 give len 2116.
			if(-1== mp4_queue.q_tryread( mb, len))
				len=0;
			else
				mp4_queue.q_drop(len);
			return len;
		}
		return 0;
	}
	
	public int  Seek( int size,  MediaItem.media_input_seek_t   method){ return 0; }
	public boolean EndOfFile(){ return false; }
	
	 public int  GetSourceBufferRemain(){ return  mp4_queue.q_data(); }
	 public boolean   ResetSourceBuffer(){ mp4_queue.q_flush();
	 return true;
	 }
}
