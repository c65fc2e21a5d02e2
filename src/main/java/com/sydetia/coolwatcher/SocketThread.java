/*
 * Listener thread for a TcpServer: registers the server channel for accept events with the
 * selector from Select.get(Select.tcpRtcpListener), polls it, and passes each acceptable key to
 * the server's onAccept. It stops after two accepts, on setThreadExit, or on an exception, and
 * always closes the server on exit.
 */
package com.sydetia.coolwatcher;

import com.Talvatro.Select;

import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * 消息监听线程
 */
public class SocketThread implements Runnable
{
    private TcpServer m_refTcpSvr;
    private ServerSocketChannel m_refSSC;
    /**
     * Volatile because setThreadExit is called from other threads, such as TcpServer.close.
     */
    private volatile boolean m_bRunning = true;

    public SocketThread(TcpServer aTcpSvr)
    {
        m_refTcpSvr = aTcpSvr;
        m_refSSC = m_refTcpSvr.m_serverSocket.getChannel();
    }

    @Override
    public void run()
    {
        System.out.println(System.currentTimeMillis()+", Enter M2C #######");

        try
        {
            int iEvent;
            int iCount = 0; // 接入计数
            m_refSSC.register(Select.get(Select.tcpRtcpListener), SelectionKey.OP_ACCEPT);

            while (m_bRunning)
            {
                // Waits at most one second, so an exit request is noticed within about that time
                // even when no connection arrives.
                iEvent = Select.get(Select.tcpRtcpListener).select(1000); // 等待时间
                System.out.println("###RtcpListener thread: iEvent=" + iEvent + "#####");
                if (iEvent > 0)
                {
                    // 获取事件key集合
                    Set<SelectionKey> setReadKey = Select.get(Select.tcpRtcpListener).selectedKeys();
                    Iterator<SelectionKey> iter = setReadKey.iterator();

                    SelectionKey sk;
                    while (iter.hasNext())
                    {
                        sk = iter.next();
                        // Removing the key is needed because the selector does not clear its
                        // selected set, so a handled key would otherwise be reported again.
                        iter.remove();
                        
                        if (sk.isAcceptable())
                        {
                            m_refTcpSvr.onAccept(sk);
                            ++iCount; // 若连接上了，计数加1
                            if (iCount >= 2)
                            {
                                m_bRunning = false; // 已连接成功rtcp & rtpstream两个链接
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            m_refTcpSvr.onError(0);
        } 
        finally
        {
            // If onError already closed the server, this second close finds the fields cleared and
            // does nothing.
            m_refTcpSvr.close();
        }

        System.out.println(System.currentTimeMillis() + ",Exit M2C ########");
    }

    public void setThreadExit()
    {
        m_bRunning = false;
    }

}
