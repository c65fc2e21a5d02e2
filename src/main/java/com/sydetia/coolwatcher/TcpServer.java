/*
 * Base for a single-listener TCP server: listen binds a non-blocking server channel, then hands it
 * to a new SocketThread that calls back onAccept and onError. close signals that thread, waits up
 * to three seconds for it, closes the socket and clears the references, so listen can be called
 * again. close also runs at the start of listen to drop any earlier listener.
 */
package com.sydetia.coolwatcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;

public abstract class TcpServer implements CliConCallback
{
    private Thread           m_threadHandler;
    private SocketThread     m_socketThread;
    public  ServerSocket m_serverSocket;
    /**
     * Accept counter reset to 0 by listen; RtcpListener increments it in onAccept.
     */
    public int    m_iAcceptedCnt;
    public int    m_iListenPort;
    public int    m_iLocalPort;
    public String m_strLocalIp;
    
    // 指定任意可用端口监听
    public boolean listen()throws IOException
    {
        return listen(0);
    }
    
    // 指定端口监听
    public boolean listen(int aLisPort) throws IOException
    {
        boolean bRet = false;
        // Negative ports fail at once; 0 binds any free port, whose number is then read back into
        // m_iListenPort.
        if(aLisPort < 0) 
            return bRet;

        ServerSocketChannel ssc = null;
        close();

        m_iLocalPort = aLisPort;
        m_iAcceptedCnt = 0;

        try
        {
            ssc = ServerSocketChannel.open();
            ssc.configureBlocking(false);// 配置为非阻塞模式
            ssc.socket().bind(new InetSocketAddress(m_iLocalPort));
            // The socket is bound to the wildcard address, so this records the any-address form
            // rather than an interface address.
            m_strLocalIp   = ssc.socket().getInetAddress().getHostAddress();
            m_iListenPort = ssc.socket().getLocalPort();
            System.out.printf("#####The listen bind IP:PORT(%s:%d)#####\n", m_strLocalIp, m_iListenPort);
        }
        catch(IOException e)
        {
            // On bind failure the channel is closed and no thread is started, so the server stays
            // closed.
            if(ssc != null)
                ssc.close();
            return bRet;
        }
        
        m_serverSocket = ssc.socket();
        m_socketThread = new SocketThread(this);
        m_threadHandler = new Thread(m_socketThread);
        m_threadHandler.start();
        bRet = true;
        return bRet;
    }

    //
    // 使其停止，但是不释放资源
    public void setListenThreadExit()
    {
        m_socketThread.setThreadExit();
    }

    // 获取绑定的本地端口
    public int getLocalPort()
    {
        int iPort = -1;
        if(m_serverSocket != null)
            iPort = m_serverSocket.getLocalPort();
        return iPort;
    }

    //
    // 释放资源
    public boolean close()
    {
        System.out.println("###########close1############");
        boolean bRet = false;
        // Returns false when no listener thread exists, for example on a second close in a row.
        if(m_socketThread != null)
        {
            m_socketThread.setThreadExit();
            System.out.println("###########close2############");
            try
            {
                m_threadHandler.join(3 * 1000);
                System.out.println("###########close3############");
                bRet = true;
            }
            catch(Exception e)
            {
                bRet = false;
            }
            finally
            {
                try 
                {
                    if(m_serverSocket != null) 
                        m_serverSocket.close();
                } 
                catch (IOException e) 
                {
                }
                m_threadHandler = null;
                m_socketThread  = null;
                m_serverSocket  = null;
            }
        }
        return bRet;
    }
}
