/*
 * Wraps a file input and a stream input and forwards each call to whichever one Open selected,
 * answering with a fixed default while none is selected. Both inputs are built once with the
 * wrapper and reused across Open and Close. InputStreamData, GetSourceBufferRemain and
 * ResetSourceBuffer always go to the stream input, whichever input is open.
 */
package com.lanbevik;

public class MediaInput extends MediaItemInput
{
    // Underlaying input
    private MediaInputFile inputFile = new MediaInputFile();
    private MediaInputStream inputStream = new MediaInputStream();
    private MediaItemInput input = null;

    public MediaItem.media_type_t GetType()  { return input !=null ? input.GetType() : MediaItem.media_type_t.MEDIA_TYPE_INPUT; }
    public String GetName()		 { return input !=null ?  input.GetName() : "Input Wrapper"; }
    public boolean Connect( MediaItem item) {return false; }
    public boolean ReleaseConnections() {return false; }
    public int GetCaps() {return input !=null ?  input.GetCaps() : 0; }

    public boolean InputStreamData(byte[] pBuf, int nSize) {
        if (inputStream !=null) return inputStream.InputStreamData(pBuf, nSize);
        return false;
    }
    
    // open / close
    public boolean Open( String url,  MediaItem.media_input_mode_t mode)
    {
        // Open fails while an input is already selected, so Close must run before reopening.
        if ( (input !=null ) || (url==null) ) return false;

        // The marker is matched anywhere in the url and only in these two casings, so a mixed-case
        // marker falls to the file input.
        if (url.contains("stream://") || url.contains("STREAM://"))
        {
            if (inputStream.Open(url, mode))
            {
                input = inputStream;
                return true;
            }
        }
        else
        {
            if (inputFile.Open(url, mode))
            {
                input = inputFile;
                return true;
            }
        }
        return false;
    }
    
    public boolean Close()
    {
        if (input !=null) input.Close();
        input = null;
        // Returns false even after closing an input.
        return false;
    }
    
    // input main functions
    public int  GetBufferingSize()   { return input !=null ? input.GetBufferingSize() : 0; }
    public int  Read( byte[] mb, int size) { return input!= null ? input.Read(mb, size) : 0; }
    public int  Seek( int size,  MediaItem.media_input_seek_t   method){ return input != null ? input.Seek(size, method) : 0; }
    public boolean EndOfFile()       { return input !=null ? input.EndOfFile() : false; }
    
    public int  GetSourceBufferRemain()     { return inputStream !=null? inputStream.GetSourceBufferRemain() : 0; }
    public boolean  ResetSourceBuffer()  { return inputStream !=null ? inputStream.ResetSourceBuffer() : false; }
}
