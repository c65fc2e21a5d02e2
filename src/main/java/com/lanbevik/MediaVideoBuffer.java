/*
 * Keeps a fixed ring of six frame buffers between a video decoder and whoever consumes frames,
 * handing frames out one at a time. Connect binds the decoder and allocates every slot, and
 * ReleaseConnections frees them and disables the buffer. GetOneFrame either takes a queued frame
 * from slot 0 or has the decoder fill slot 0 directly, then rotates that slot to the end so
 * GetLastFrame can return it. bufferedFrames is the shared count that StartBuffering,
 * StopBuffering and EmptyBuffer reset to zero.
 */
package com.lanbevik;

public class MediaVideoBuffer extends MediaItemVideoBuffer {
    final int               VIDEO_BUFFER_SIZE         = 6;
    
    final int               VIDEO_BUFFER_END_NOT_REACHED = 32768;   // 32K special value 
    
    /**
     * Of these handles only bufferingThread is read in the shown code: StartBuffering acts only
     * while it is zero, and Connect and StopBuffering set it to zero.
     */
    public int               bufferingThread;     // thread handle 
    public int               bufferingThreadId;
    public int               bufferingMutex;
    public int               exitEvent;
    public boolean           enabled;
    public boolean           suspended;
    public MediaBuffer       buffer[];
    /**
     * Count of frames queued in the ring; GetOneFrame serves from the queue only while this
     * exceeds one.
     */
    public int               bufferedFrames;

    public MediaItemVideoDecoder decoder;

    public MediaVideoBuffer() {
        // The six MediaBuffer objects are created here but get no storage until Connect calls
        // Alloc on each.
        buffer = new MediaBuffer[VIDEO_BUFFER_SIZE];

        for (int i = 0; i < VIDEO_BUFFER_SIZE; i++)
            buffer[i] = new MediaBuffer();

        bufferedFrames = 0;
        decoder = null;
    }

    public media_type_t GetType() {
        return media_type_t.MEDIA_TYPE_VIDEO_BUFFER;
    }

    public String GetName() {
        return "Default Video Buffer";
    }

    public boolean Connect(MediaItem from) {
        // Any other source, including null, clears decoder and returns false, and the slots stay
        // unallocated.
        if ((from != null) && (from.GetType() == media_type_t.MEDIA_TYPE_VIDEO_DECODER)) {
            decoder = (MediaItemVideoDecoder) from;

            for (int i = 0; i < VIDEO_BUFFER_SIZE; i++)
                buffer[i].Alloc(202752);

            bufferedFrames = 0;
            enabled = true;
            bufferingThread = 0;
            
            return true;
        } else {
            decoder = null;
            return false;
        }
    }

    public boolean ReleaseConnections() {
        if (decoder != null) {
            // Skipped when not connected, so a second call does not Free the slots again.
            for (int i = 0; i < VIDEO_BUFFER_SIZE; i++)
                buffer[i].Free();

            enabled = false;
            decoder = null;
        }

        return true;
    }

    public int GetCaps() {
        return 0;
    }

    public boolean StartBuffering() {
        // Resets only when enabled and no thread is recorded; the result is false either way.
        if (enabled && (bufferingThread == 0)) {
            bufferedFrames = 0;
            suspended = false;
        }

        return false;
    }

    public boolean StopBuffering() {
        if (enabled) {
            bufferingThread = 0;
            bufferedFrames = 0;
            return true;
        }

        return true;
    }

    public MediaBuffer GetOneFrame() {
        MediaBuffer retval = null;

        if (enabled) {
            // Example: with bufferedFrames 3 and slots A,B,C,D,E,F, A is returned, the slots
            // become B,C,D,E,F,A and the count drops to 2.
            if (bufferedFrames > 1) {
                retval = buffer[0];

                for (int i = 0; i < VIDEO_BUFFER_SIZE - 1; i++)
                    buffer[i] = buffer[i + 1];

                buffer[VIDEO_BUFFER_SIZE - 1] = retval;
                bufferedFrames--;

                return retval;
            } else {
                // With zero or one frame counted, slot 0 is decoded fresh and a count of one falls
                // to zero; if Decompress fails, null is returned and nothing rotates.
                if (decoder.Decompress(buffer[0])) {
                    if (bufferedFrames == 1)
                        bufferedFrames--;

                    retval = buffer[0];

                    for (int i = 0; i < VIDEO_BUFFER_SIZE - 1; i++)
                        buffer[i] = buffer[i + 1];

                    buffer[VIDEO_BUFFER_SIZE - 1] = retval;

                    return retval;
                }
            }
        } else {
            // While disabled, slot 0 is filled without rotating, so repeated calls reuse the same
            // slot.
            if (decoder.Decompress(buffer[0]))		// decompress the first data
                                                    // to buffer while starting
                retval = buffer[0];
        }

        return retval;

    }

    /**
     * After GetOneFrame rotates, the last slot holds the frame it just returned.
     */
    public MediaBuffer GetLastFrame() {
        if (decoder != null)
            return buffer[VIDEO_BUFFER_SIZE - 1];
        else
            return null;
    }

    public boolean EmptyBuffer() {
        // Only the count is cleared; slot contents and allocations are kept.
        bufferedFrames = 0;
        return true;
    }
}
