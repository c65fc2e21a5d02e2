/*
 * Reads a local file through a RandomAccessFile, tracking the read position in cur_pos rather than
 * the file pointer. Open checks that the file opens with a FileInputStream, then sets size to the
 * file length through Seek, and Read always seeks to cur_pos before reading. cur_pos is static, so
 * all instances share one position.
 */
package com.lanbevik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaInputFile extends MediaItemInput
{
	private int size=0;
	private static int cur_pos=0;
	private FileInputStream file_s =null;
	private File file_u =null;
	private RandomAccessFile file_r=null;
	
	public MediaItem.media_type_t GetType()  { return MediaItem.media_type_t.MEDIA_TYPE_INPUT_FILE; }
    public String GetName()		 { return "FILE Input"; }
    public boolean Connect( MediaItem item) {return false; }
    public boolean ReleaseConnections() {return false; }
    public int GetCaps() {return 0; }
	public boolean Open( String url,  MediaItem.media_input_mode_t mode){
		try
        {
            // open file f
            file_s = new FileInputStream(url);
        }
        catch(IOException e)
        {
        }

        if (file_s !=null)
        {
            // get file size
        	file_u=new File(url);
            // size is taken three times; the value kept is the one from the Seek sequence below.
            size=(int)file_u.length();
        	try {
				file_r=new RandomAccessFile(url,"r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        	
        	try {
        		
				size=(int)file_r.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	Seek(0, MediaItem.media_input_seek_t.INPUT_SEEK_END);
            // A CUR seek with offset 0 returns the file length rather than the position, which is
            // what sets size; the last call puts cur_pos back at 0.
            size = Seek(0, MediaItem.media_input_seek_t.INPUT_SEEK_CUR);
            Seek(0, MediaItem.media_input_seek_t.INPUT_SEEK_SET);

            return true;
        }
        else return false;
    }
	
	public boolean Close(){
		// Returns false when no file was opened; file_r is not cleared after closing.
		if (file_r ==null) return false;
        else
        {
            try {
				file_r.close();
			} catch (IOException e) {
			}
            return true;
        }
	}
	
	// input main functions
	public int  GetBufferingSize() { return 0; }
	/**
	 * Seeks to cur_pos before every read and advances it by the bytes read. Returns 0 with no
	 * file, with a null buffer, or on I/O error. At end of file it returns -1 from
	 * RandomAccessFile.read and cur_pos stays.
	 */
	public int  Read( byte[] mb, int size){
		// The parameter size shadows the file-length field.
		int rtn=0;
		if(mb != null &&  file_r!=null )
		{
			try {
				file_r.seek(cur_pos);
				rtn=file_r.read(mb, 0, size);
			} catch (IOException e) {
			}
			if (rtn > 0)
				cur_pos+=rtn;
		}
		return rtn;
	}
	
	/**
	 * size here is an offset, not the field. SET and END return 0; only a CUR seek with a nonzero
	 * offset returns the new position.
	 */
	public  int  Seek( int size,  MediaItem.media_input_seek_t   method){
		int pos=0;
		if (file_r !=null )
        {
            switch (method)
            {
                case INPUT_SEEK_SET:
                	try {
						file_r.seek(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
                	try {
						file_r.seek(size);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    cur_pos = size;
                    break;
                case INPUT_SEEK_CUR:
                	try {
						file_r.seek(cur_pos+size);
					} catch (IOException e) {
						e.printStackTrace();
					}
                	// 偏移为0时返回文件长度
                	if(size == 0)
                	{
						try {
							pos= (int) file_r.length();
						} catch (IOException e) {
							e.printStackTrace();
						}
                		
                	}
                	else
                	{
                	pos = cur_pos + size;
                    cur_pos = pos;
                	}
                    break;
                case INPUT_SEEK_END:
					try {
						// END counts size back from the end: for a 1000-byte file and size 10,
						// cur_pos becomes 990.
						file_r.seek(file_r.length()-size);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                	try {
						cur_pos=(int) (file_r.length()-size);
					} catch (IOException e) {
						e.printStackTrace();
					}
                    break;
                    
            }            
        }
		return pos;
	}
    
	/**
	 * True once reads have advanced cur_pos exactly to the length Open found, or when no file was
	 * opened.
	 */
	public boolean EndOfFile(){
		if (file_r  == null) return true;
        else return (cur_pos == size);
    }
   
}
