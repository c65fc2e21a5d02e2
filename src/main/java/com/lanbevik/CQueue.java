/*
 * Keeps a byte ring buffer over a caller-supplied array: q_write appends at q_head, q_tryread
 * copies from q_tail without consuming, q_read copies and consumes, and q_drop consumes without
 * copying. Both indices wrap at Q_MAX-1, and q_cnt, at most Q_MAX-1, tells a full queue from an
 * empty one when the indices are equal. lock() and unlock() only set the locked flag to 1 or 0
 * around each operation; nothing here waits on it.
 */
package com.lanbevik;

public class CQueue {  
    public int Q_MAX;  
  
    public int q_tail;  
  
    public int q_head;  
  
    public int q_cnt;  
  
    public int locked;  
      
    public byte[] q_buf;//存储数据  
      
    public CQueue(){  
          
    }  
      
    public int MIN(int a,int b){  
        return a < b  ? a :  b;   
    }  
  
    /** 
     * 初始化 
     * @param buf 
     * @param size 
     */  
    public void Init (byte[] buf, int size)  
    {  
        // buf needs at least size-1 bytes, as the highest index used is size-2.
        this.q_buf = buf;  
        this.Q_MAX = size;  
        this.q_head = 0;  
        this.q_tail = 0;  
        this.q_cnt  = 0;  
        this.locked = 0;  
    }  
  
    /** 
     * 删除初始化 
     */  
    public void Deinit ()  
    {  
    }  
  
    /**
     * 锁定标识
     */
    public void lock () { locked = 1; }  
    
    /**
     * 解锁标识
     */
    public void unlock () { locked = 0; }

    /**
     * 锁定状态
     * @return
     */
    public int is_locked () { return locked; }  
  
    /**
     * 剩余数据
     * @return
     */
    public int q_data () { return q_cnt; }  
  
    /**
     * 剩余空间
     * @return
     */
    public int q_room ()  
    {  
        int ret = Q_MAX - q_cnt - 1;  
        if(ret < 0) ret = 0;  
        return ret;  
    }  
      
    public void q_flush ()  
    {  
        lock ();  
        q_cnt = 0;  
        q_tail = 0;  
        q_head = 0;  
        unlock ();  
    }  
  
    /**
     * 写入数据
     * @param mb
     * @param size
     */
    public void q_write (byte[] mb, int size) {  
        int pos;  
        int cpy,free,len;  
        int ptr = 0;  
          
        len = size;  
        lock ();  
          
        while (true){  
            // Free space is Q_MAX-1 minus q_cnt; once it reaches 0 the loop ends and any bytes
            // left in len are not stored, with no return value to say so.
            free = Q_MAX - q_cnt - 1;  
            cpy = MIN (len, free);  
            if (cpy <= 0) break;  
              
            // Each pass stops at the wrap point. With Q_MAX 10, q_head 7 and 5 bytes into an empty
            // queue, the first pass fills 7..8 and wraps q_head to 0, the second fills 0..2,
            // leaving q_head at 3.
            pos = Q_MAX - q_head - 1;  
            cpy = MIN (cpy,  pos);  
              
            System.arraycopy(mb, ptr, q_buf, q_head, cpy); 
              
            q_head += cpy;  
              
            if (q_head >= Q_MAX-1) q_head -= (Q_MAX-1);  
              
            ptr += cpy;  
            q_cnt += cpy;  
            len -= cpy;  
        }  
          
        unlock ();  
          
    }  
  
    /** 
     * 读取数据，并drop掉取走的数据 
     * @param mb 
     * @param size 
     * @return 
     */  
    public int q_read (byte[] mb, int size)  
    {  
        int cpy;  
        lock ();  
  
        cpy = MIN (size, q_cnt);  
        // Copies only up to the wrap point, so a read spanning it returns fewer bytes and a second
        // call gets the rest.
        cpy = MIN (cpy, Q_MAX-1-q_tail);  
  
        if (cpy <= 0) {  
            unlock ();  
  
            return cpy;  
        }  
        System.arraycopy(q_buf,q_tail,mb,0,cpy);  
        q_tail += cpy;  
        if (q_tail >= Q_MAX-1) q_tail -= (Q_MAX-1);  
        q_cnt -= cpy;  
  
        unlock ();  
        return cpy;  
    }  
    /**
     * 读取数据
     * @param mb
     * @param size
     * @return 返回读取到的数量,-1 数据量不够
     */
    public int q_tryread (byte[] mb, int size)  
    {  
    	if(q_cnt >= size)  {
            lock (); 
    		// Peeks without moving q_tail. With Q_MAX 10, q_tail 7 and size 4, 2 bytes come from
    		// 7..8 and 2 from 0..1.
    		if (size < Q_MAX - 1 - q_tail)
    	        System.arraycopy(q_buf,q_tail,mb,0,size);
    		else
    		{
    	        System.arraycopy(q_buf,q_tail,mb,0,Q_MAX - 1 - q_tail);
    	        System.arraycopy(q_buf,0,mb,Q_MAX - 1 - q_tail,size - (Q_MAX - 1 - q_tail));
    		}
            unlock (); 
            return size;
    	}
    	else
    		return -1;
    }  

    /**
     * drop数据
     * @param size
     */
    public void q_drop (int size)  
    {  
        lock ();  
  
        // size must not exceed q_data(); neither the count nor more than one wrap is checked.
        q_tail += size;  
        if (q_tail >= Q_MAX-1) q_tail -= (Q_MAX-1);  
        q_cnt -= size;  
        unlock ();  
    }  
    
}
