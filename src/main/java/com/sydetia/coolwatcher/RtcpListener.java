/*
 * Server that expects two connections on its listening port: the first accepted socket is kept as
 * the RTCP channel and the second as the RTP stream channel, each switched to non-blocking mode.
 * Accepting is driven by the listener thread through onAccept. The arrival of each channel is
 * published as a boolean event through synchronized setters, so other threads can poll the
 * getters. The accept count lives in TcpServer and is reset by listen.
 */
package com.sydetia.coolwatcher;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class RtcpListener extends TcpServer
{
    protected Object  m_rtspManager;
    protected SocketChannel m_myRtcpSocket;
    protected SocketChannel m_myRtpStreamSocket;

    private boolean   m_bRtcp;
    private boolean   m_bRtpStream;

    //near android real ip
    public  String m_strMyPublicIp;

    /**
     * Detaches the manager and clears both events; the sockets and the listener are left as they
     * are.
     */
    public void dtor()
    {
        m_rtspManager = null;
        setEventRtcp(false);
        setEventRtpStream(false);
    }

    public void setMyPublicIp(String aMyPublicIp)
    {
        m_strMyPublicIp = aMyPublicIp;
    }

    public String getMyPublicIp()
    {
        return m_strMyPublicIp;
    }

    public void onAccept(SelectionKey aSk) throws IOException
    {
        // A third or later connection is accepted and closed at once.
        if(2 <= m_iAcceptedCnt)
        {
            System.err.println("illegal connection!");
            ((ServerSocketChannel) aSk.channel()).accept().close();
            return;
        }
        else if(0 == m_iAcceptedCnt)// reset events before the first connection
        {
            setEventRtcp(false);
            setEventRtpStream(false);
        }
        SocketChannel sc  = ((ServerSocketChannel) aSk.channel()).accept();
        m_iAcceptedCnt++;
        if(1 == m_iAcceptedCnt)//first comming, the rtcp
        {
            System.out.println("Accept Rtcp Socket !!!");
            m_myRtcpSocket   = sc;
            m_myRtcpSocket.configureBlocking(false);
            setEventRtcp(true);
        }
        else if(2 == m_iAcceptedCnt)//secondary comming, the rtpstream
        {
            System.out.println("Accept RtpStream Socket !!!");
            m_myRtpStreamSocket = sc;
            m_myRtpStreamSocket.configureBlocking(false);
            setEventRtpStream(true);
        }
    }

    @Override
    public void onError(int aErrCode)
    {
        System.err.printf("RtcpListener::onError()=%d\n", aErrCode);
        // Closing stops the listener thread and releases the server socket, so no further
        // connections are accepted.
        close();
    }

    public boolean setMyRtspManager(Object aObj)
    {
        // A null manager is refused and the previous one is kept.
        if(aObj == null) 
            return false;
        m_rtspManager = aObj;
        return true;
    }

    public SocketChannel getRtcpSocket()
    {
        return m_myRtcpSocket;
    }

    public SocketChannel getRtpStreamSocket()
    {
        return m_myRtpStreamSocket;
    }

    /**
     * Synchronized so that a flag set by the accept thread is seen by threads polling
     * getEventRtcp.
     */
    public synchronized void setEventRtcp(boolean bRtcp)
    {
        m_bRtcp = bRtcp;
    }

    public synchronized void setEventRtpStream(boolean bRtpStream)
    {
        m_bRtpStream = bRtpStream;
    }

    public synchronized boolean getEventRtcp()
    {
        return m_bRtcp;
    }

    public synchronized boolean getEventRtpStream()
    {
        return m_bRtpStream;
    }
}
