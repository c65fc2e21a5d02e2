/*
 * Holds byte arrays for media data: data, sized DECORE_INPUT_SIZE at construction and replaced by
 * Alloc, plus fixed data_bmp and data_yuv arrays, with size recording the length Alloc last set.
 */
package com.lanbevik;

public class MediaBuffer
{
	final int DECORE_INPUT_SIZE = 128000;
    public byte[] data_bmp; 
    public byte[] data_yuv; 
    public byte[] data;   
    public short width;
    public short height;
    public int isScaled;
    public int isFiltered;
    /**
     * size stays 0 after construction even though data already holds 128000 bytes; only Alloc sets
     * it.
     */
    public int size;

    public MediaBuffer() {
        width = 0; 
        height = 0; 
        size = 0; 
        data_yuv =  new byte[10];
        // 352*288*2 comes to 202752 bytes.
        data_bmp =  new byte[ 352*288* 2];
        data = new byte[DECORE_INPUT_SIZE];
    }
    
    public byte[] GetData() { return data; }
    public byte[] GetData_yuv() { return data_yuv; }
    public byte[] GetData_bmp() { return data_bmp; }

    
    public int GetSize() { return size; }
    
    public boolean Alloc_yuv(int isize) {
    	 boolean result=false;
    	 if (isize > 0)
         {
    		 result= true;
         } else {
             data_yuv = null;
         }
    	 return result;
    }
    
    /**
     * Always frees the old array first; an isize of 0 or less leaves data null and size 0 and
     * returns false.
     */
    public boolean Alloc( int isize) {
    	boolean result=true;
        boolean test=false;
        if (test) {
            size = isize;
        } else {
            Free();
            if (isize > 0)
            {
                data = new byte[isize];
                if (null==data) {
                    size = 0;
                    result= false;
                } else {
                    size = isize;
                }
            } else {
                data = null;
                result= false;
            }
        }
        return result;
    }

    public boolean Free() {
        data = null;
        size = 0;
        return true;
    }
}
