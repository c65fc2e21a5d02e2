/*
 * Client side of a remote monitoring service. It talks HTTP to an authentication/relay server and
 * UDP to P2P servers and peers. UserAnthenticate has to succeed first: it learns this client's
 * public IP and NAT port drift, then stores its HttpSocket in g_pHttpSocket. The query methods
 * (connect negotiation, alarm, record search, RS485 and security settings) reuse that socket and
 * return their failure value while it is null. Hole-punched UDP channels are wrapped in UdpHole
 * objects held in g_pool, and the per-channel lookup, heartbeat and release methods find them by
 * their DatagramChannel. The phone-line, SMS, GPRS and window methods return fixed values.
 */
package com.Talvatro;

import com.sydetia.coolwatcher.config_file;
import com.sydetia.p2pdef.P2pDef;
import com.sydetia.p2pdef.struct_p2p_heartbeat;
import com.sydetia.p2pdef.struct_p2p_hole;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.DatagramChannel;

public class Monitersdk {
    /**
     * Session HTTP connection shared by every HTTP query method. UserAnthenticate replaces it on
     * success and clears it on failure, and InitMonitClientSDK creates an unconnected one.
     * CancleHttpRequst, ReleaseMonitClientSDK and a GetP2pSocket call that reaches the p2pInfo
     * branch clear it again.
     */
    public HttpSocket g_pHttpSocket;
    /**
     * Filled by ReadGeneralCfg from config_file, together with m_cI2C, m_cPhoneNumber and
     * m_nAuthSrvPort.
     */
    public String m_cAuthSrvIP;
    public String m_cI2C;
    public String m_cPhoneNumber;
    public short m_nAuthSrvPort;
    public int m_nVideoChl;
    public int m_nVideoFormat;
    public int m_nBitRate;
    public int m_nFrameRate;
    public int m_nStreamType;
    /******************data area*********************/
    CPOOL g_pool = new CPOOL();

    //返回当前时间，单位为毫秒
    public long GetTickCountLong() {
        // Wall-clock time since the epoch, so the value can jump when the system clock is changed;
        // differences between two calls are not guaranteed to be elapsed time.
        return System.currentTimeMillis();
    }

    /*
    *-----------------------------------------------------------
    *函数名  : UserAnthenticate()
    *函数描述: 用户认证
    *参    数: aI2c 用户的I2C码或MAC码, 用于认证
    *        :aTel--录制端或监视端的tel, 或远程监视端登录时输入的普通用户电话号码，
    *        :aAuthSvrIP--认证服务器IP地址
    *        :aAuthSvrPort--认证服务器端口
    *        :aHttpTmout--http 超时时间,参数的单位是毫秒(1000ms)
    *返回值  : 认证成功，返回true,否则返回false(主要原因为网络连接不好，认证服务器连接失败，或者服务器不能识别用户身份)
    -----------------------------------------------------------*/
    public boolean UserAnthenticate(String aI2c, String aTel, String aAuthSvrIP, int aAuthSvrPort, int aHttpTmout) {
        // bRtn turns true only after every step has passed. The do/while(false) lets each failed
        // step break to the shared cleanup below, which destroys the temporary socket.
        boolean bRtn = false;
        HttpSocket tmpHttpSocket = null;
        do {
            // The length is checked before any trim, so the code must be exactly 12 characters as
            // given. A null or wrong-length code fails before the current session socket is
            // touched.
            if ((aI2c == null) || aI2c.length() != 12) {
                break;
            }

            // The old session socket is destroyed before the new attempt starts, so a failed
            // re-authentication leaves g_pHttpSocket null rather than the previous session.
            if (g_pHttpSocket != null) {
                g_pHttpSocket.dtor();
                g_pHttpSocket = null;
            }

            ////////////////////////////////////////////////////////////////////////
            //start get user info
            ////////////////////////////////////////////////////////////////////////
            tmpHttpSocket = new HttpSocket();
            // For example, aI2c "AB12CD34EF56" and aTel " 555 " give
            // "/query?i2c=AB12CD34EF56&tel=555", because both values are trimmed before
            // concatenation.
            String strRequestObj = ("/query?i2c=" + aI2c.trim() + "&tel=" + aTel.trim());
            tmpHttpSocket.formatRequestHead(aAuthSvrIP, strRequestObj);

            System.out.println(System.currentTimeMillis() + ",[UserAnthenticate]authSvrIp=" + aAuthSvrIP
                    + ",authSvrPort=" + aAuthSvrPort);
            try {
                if (!tmpHttpSocket.connect(aAuthSvrIP, aAuthSvrPort)) {
                    break;
                }

                System.out.println(System.currentTimeMillis() + ",[UserAnthenticate]Connect AuthSvr success!");
                // The timeout is set after the connect and before the request is sent, so waiting
                // for the response is bounded by aHttpTmout.
                tmpHttpSocket.setTimeOut(aHttpTmout, 0);
                if (!tmpHttpSocket.sendRequestHead(null, 0)) {
                    break;
                }

                // Any status other than 200 fails. A 404 also blocks the calling thread for one
                // second before returning false, so a caller that loops on this method retries at
                // most about once a second in that case.
                int nSvrState = tmpHttpSocket.getServerState();
                if (nSvrState != 200) {
                    System.out.println("[UserAnthenticate] Failed nSvrState:" + nSvrState);
                    if (404 == nSvrState) {
                        System.out.println("[UserAnthenticate] Monitor isn't On line, sleep 1S !");
                        try {
                            Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                System.out.println(System.currentTimeMillis() + "######[UserAnthenticate]200 OK!");
                //解析filesize
                String strValue = tmpHttpSocket.getField("Content-Length");
                if (strValue == null) {
                    System.out.println("[UserAnthenticate] Content-Length is empty!");
                    break;
                }

                int nFileSize;
                try {
                    nFileSize = Integer.parseInt(strValue);
                } catch (NumberFormatException e) {
                    System.out.println("[UserAnthenticate]The Content-Length field is not a Integer!");
                    break;
                }
                System.out.printf("[UserAnthenticate]nFileSize=%d\n", nFileSize);
                String strbuf = new String(tmpHttpSocket.getResponseByteBuff(), 0,
                        GF.strlen(tmpHttpSocket.getResponseByteBuff()));
                System.out.println("[UserAnthenticate] rcv=\n" + strbuf);


                //解析XML
                CCoreXML xml = new CCoreXML();
                if (!xml.LoadXML(strbuf)) {
                    System.out.println("[UserAnthenticate]LoadXML failed!");
                    break;
                }
                // 获取第一个MsgType节点
                String strMsgType = xml.Query("MSGTYPE");
                if (!strMsgType.equals("PublicAddr")) {

                    System.out.println("[UserAnthenticate]MSGTYPE!=PublicAddr");
                    break;
                }
                // 获取第二个IP节点
                String szPublicIp = xml.Query("IP");
                if (szPublicIp == null) {
                    System.out.println("[UserAnthenticate]public ip empty!");
                    break;
                }

                System.out.println("myPublicIp=" + szPublicIp);
                // The public IP stays on the socket and later goes out as wan-ip in
                // ConnectAnalyze's request.
                tmpHttpSocket.m_strMyPublicIp = szPublicIp;


                //获取p2p地址
                ///////////////////////////////////
                //Get MSGTYPE p2pSvrInfo Block
                ///////////////////////////////////
                if (false == xml.MoveTo("p2pSvrInf"))
                {
                    System.out.println("[UserAnthenticate]can't find p2pSvrInf tag!");
                    break;
                }

                ///////////////////////////////////
                //Get First p2pSvr Info
                ///////////////////////////////////

                String strP2pSvrIp = xml.Query("IPv4");
                String strP2pSvrPt = xml.Query("Port");


                if (strP2pSvrIp == null || strP2pSvrPt == null) {
                    break;
                }
                System.out.println("P2pSvr1:IPv4=" + strP2pSvrIp + ",Port=" + strP2pSvrPt);

                int ip2pSvrPt;
                try {
                    ip2pSvrPt = Integer.parseInt(strP2pSvrPt);
                } catch (NumberFormatException e) {
                    System.out.println("[UserAnthenticate]The p2pSvrPt field is not a Integer!");
                    break;
                }

                // One-element array used as an out-parameter: GetPublicAddr fills slot 0 with the
                // address the P2P server reports back.
                InetSocketAddress[] sockAddr = new InetSocketAddress[1];
                //send p2p hole and get sockAddr第一次打洞
                DatagramChannel udpChl = getUdpChl(0);//0表示本地随机端口
                if (udpChl == null)
                    break;

                SkMap udpPortDriftMap = new SkMap(Select.udpPortDrift, null, udpChl);
                boolean bRet = GetPublicAddr(udpPortDriftMap, strP2pSvrIp, ip2pSvrPt, sockAddr);//first
                if (!bRet) {
                    System.out.println("[UserAnthenticate]GetPublicAddr failed!");
                    udpChl.close();
                    break;
                }

                // Public port as observed by the first P2P server.
                int nMyWanPort1 = sockAddr[0].getPort();

                ///////////////////////////////////
                //Get the second p2pSvr Info
                ///////////////////////////////////

                if (xml.MoveNext() == null) {
                    udpChl.close();
                    break;
                }

                strP2pSvrIp = xml.Query("IPv4");
                strP2pSvrPt = xml.Query("Port");


                if (strP2pSvrIp == null || strP2pSvrPt == null) {
                    udpChl.close();
                    break;
                }
                System.out.println("P2pSvr2:IPv4=" + strP2pSvrIp + ",Port=" + strP2pSvrPt);

                // The second port is parsed outside a dedicated try, so a non-numeric value is
                // caught by the outer catch and leaves bRtn false.
                ip2pSvrPt = Integer.parseInt(strP2pSvrPt);

                //第二次打洞
                bRet = GetPublicAddr(udpPortDriftMap, strP2pSvrIp, ip2pSvrPt, sockAddr);//two
                if (!bRet) {
                    System.out.println("[UserAnthenticate]GetPublicAddr failed!");
                    udpChl.close();
                    break;
                }

                // 得到公网IP第二个端口
                int nMyWanPort2 = sockAddr[0].getPort();
                System.out.println("MyWanPort1=" + nMyWanPort1 + ",MyWanPort2=" + nMyWanPort2 + "#########");

                // The drift is only computed when neither observed port is -1. Otherwise
                // m_iPortDrift keeps whatever value the HttpSocket already held.
                if ((-1 != nMyWanPort1) && (-1 != nMyWanPort2)) {
                    int nPortdrift = 0;
                    // The subtraction wraps around the port range. Ports 60000 then 60004 give 4,
                    // while 65530 then 3 give 65535 - 65530 + 3 = 8.
                    if (nMyWanPort2 < nMyWanPort1) {
                        nPortdrift = (65535 - nMyWanPort1 + nMyWanPort2);
                    } else {
                        nPortdrift = (nMyWanPort2 - nMyWanPort1);
                    }

                    // A drift of 0, meaning both servers saw the same public port, is raised to 5,
                    // so a computed drift sent as p2p-port-drift-range is never 0.
                    if (nPortdrift == 0) {
                        nPortdrift += 5;
                    }
                    tmpHttpSocket.m_iPortDrift = nPortdrift;
                    System.out.printf("[UserAnthenticate]p2p port drift=%d\n", nPortdrift);
                }

                // The probe channel is needed only for the measurement. Only the public IP and
                // drift outlive it, stored on the HTTP socket.
                udpChl.close();


                bRtn = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        // Ownership hand-off: on success the temporary socket becomes the session socket; on
        // failure it is destroyed and g_pHttpSocket stays null.
        if (!bRtn) {
            if (tmpHttpSocket != null)
                tmpHttpSocket.dtor();
        } else {
            g_pHttpSocket = tmpHttpSocket;
        }

        return bRtn;
    }

    /**
     * Opens a non-blocking UDP channel and binds it to aLocalPort on all local addresses, where 0
     * picks a free ephemeral port. If binding fails, the opened channel is closed and null is
     * returned, so callers must check for null.
     */
    public DatagramChannel getUdpChl(int aLocalPort) {
        DatagramChannel udpChl = null;
        try {
            //create udp socket ,这里的端口基本为随机端口,只要未曾使用过即可.
            udpChl = DatagramChannel.open();
            udpChl.configureBlocking(false);

            udpChl.socket().bind(new InetSocketAddress(aLocalPort));
        } catch (IOException e) {
            e.printStackTrace();
            if (udpChl != null) {
                try {
                    udpChl.close();
                } catch (IOException e1) {
                }
                udpChl = null;
            }
        }
        return udpChl;
    }

    /**
     * Destroys the session socket. Every HTTP query method then returns its failure value until
     * UserAnthenticate or InitMonitClientSDK sets a new one.
     */
    public void CancleHttpRequst() {
        if (g_pHttpSocket != null) {
            g_pHttpSocket.dtor();
            g_pHttpSocket = null;
        }
    }

    /*
    * 函数名  : ConnectAnalyze()
    * 函数描述: 协商分析
    * 参    数: I2cBuffer 用户的 I2C 码或 MAC 码
    *        :nListenPort -- 监听 UDP 端口，此端口用于同其它 P2P 端通信到
    *        :nMakeHoleMaxTry -- P2P打洞最大尝试次数
    *        :nInterval -- P2P打洞间隔时间(毫秒)
    *        :nStreamFlag -- 为0时请求realtime，否则请求connect
    *        :nImgQulity -- 视频质量
    *        :bP2pOpen -- 是否查找P2P服务器
    *        :nFrameRat -- 帧速
    *        :nBitRate -- 视频码率
    *        :strPassWd -- 远程监视端监视设备的密码 6 个数字(字符串)
    * 返回值  : 如果成功，则返回服务器响应内容，失败则返回null
    */
    public String ConnectAnalyze(String I2cBuffer, String strTel, String strSvrIP, int nSvrPort, int nListenPort, int nMakeHoleMaxTry, int nInterval, boolean bP2pOpen, int nStreamFlag, int nImgQulity, int nFrameRat, int nBitRate, int chn, String strPassWd) {
        String ret = null;
        String strImgQuality;
        String strRequestObj;
        String szStreamType;

        do {
            // Needs a prior successful UserAnthenticate, because the wan-ip and drift come from
            // the session socket. A listen port of 0 is accepted; only negative values fail.
            if (g_pHttpSocket == null || I2cBuffer == null || strTel == null || nListenPort < 0)
                break;

            //realtime? or connect?
            if (nStreamFlag == 0)
                szStreamType = "realtime?";
            else
                szStreamType = "connect?";

            HttpSocket pHttpSocket = g_pHttpSocket;
            String strMyPublicip = pHttpSocket.m_strMyPublicIp;
            // With the defaults below the query reads
            // "/connect?i2c=..&tel=..&wan-ip=..&lan-ip=..&listen-port=..&p2p-port-drift-range=..&channel=..&img-resolution=qcif&frame-rate=..&passwd=..&transmit=true".
            // Optional fields slot in before img-resolution.
            StringBuffer sb = new StringBuffer(1024);
            sb.append("/");
            sb.append(szStreamType);
            sb.append("i2c=");
            sb.append(I2cBuffer);
            sb.append("&tel=");
            sb.append(strTel);
            sb.append("&wan-ip=");
            sb.append(strMyPublicip);
            sb.append("&lan-ip=");
            sb.append(pHttpSocket.getLocalIp());
            sb.append("&listen-port=");
            sb.append(nListenPort);
            sb.append("&p2p-port-drift-range=");
            sb.append(pHttpSocket.m_iPortDrift);
            sb.append("&channel=");
            sb.append(chn);

            // p2p-overtime, p2p-repeat and bits-rate are sent only for positive values. p2p-open
            // is sent only as false, so leaving it out means the server's default.
            if (nInterval > 0) {
                sb.append("&p2p-overtime=");
                sb.append(nInterval);
            }
            if (nMakeHoleMaxTry > 0) {
                sb.append("&p2p-repeat=");
                sb.append(nMakeHoleMaxTry);
            }

            if (!bP2pOpen)
                sb.append("&p2p-open=false");

            // Quality maps 1 to cif and 2 to d1; every other value, including 0 and negatives,
            // maps to qcif. The clamp to 0 therefore does not change the chosen resolution.
            if (nImgQulity < 0)
                nImgQulity = 0;

            if (1 == nImgQulity) {
                strImgQuality = "cif";
            } else if (2 == nImgQulity) {
                strImgQuality = "d1";
            } else {
                strImgQuality = "qcif";
            }

            sb.append("&img-resolution=");
            sb.append(strImgQuality);

            // Only negative frame rates are replaced by 10. A frame rate of 0 is sent as 0.
            if (0 > nFrameRat)
                nFrameRat = 10;

            sb.append("&frame-rate=");
            sb.append(nFrameRat);

            if (nBitRate > 0) {
                sb.append("&bits-rate=");
                sb.append(nBitRate);
            }

            sb.append("&passwd=");
            sb.append(strPassWd.trim());
            sb.append("&transmit=true");

            strRequestObj = sb.toString();

            // strSvrIP is used only for the request head. The request travels over the connection
            // UserAnthenticate opened, and nSvrPort is not used in building it.
            String pRequestHeader = pHttpSocket.formatRequestHead(strSvrIP, strRequestObj);
            if (pRequestHeader == null) {
                System.out.println("ConnectAnalyze()--- formatRequstHead Error!");
                break;
            }
            if (!pHttpSocket.sendRequestHead(null, 0)) {
                System.out.println("ConnectAnalyze()--- SendHttpRequest Error!");
                break;
            }

            // The same checks as the other queries apply: status 200 and a Content-Length header.
            // A non-numeric length returns null directly instead of breaking.
            int nSvrState = pHttpSocket.getServerState();
            if (200 != nSvrState) {
                System.out.printf("ConnectAnalyze()--- HTTP_SVR State: %d\n", nSvrState);
                break;
            }
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("ConnectAnalyze()--- HTTP_Content-Length Empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (Exception e) {
                System.out.print("The Content-Length field is not a Integer!");
                return null;
            }

            System.out.println(System.currentTimeMillis() + ",ConnectAnalyze()----nFileSize=" + nFileSize);

            // The raw response text is returned unparsed; the caller has to interpret it.
            ret = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
        } while (false);

        return ret;
    }

    /*
    *-----------------------------------------------------------
    *函数名  : UdpMakeHole()
    *函数描述: UDP打洞。P2P服务器推送分析数据，录制端同监控端均需打洞

    *参    数: aP2pSvrIp--P2P服务器IP，aP2pSvrPt--P2P服务器端口
    *        :aSessionId--
    *        :aRandom--随机数
    *        :aMaxTry--P2P打洞最大尝试次数，aInterval--P2P打洞间隔时间(毫秒)
    *        :nPortDirft

    *返回值: 打洞成功，返回 DatagramChannel； 打洞失败，返回 null.
    *-----------------------------------------------------------
    */
    public DatagramChannel UdpMakeHole(String aP2pSvrIp, int aP2pSvrPt, int aSessionId, String aRandom, int aMaxTry, int aInterval) {
        // Convenience form that punches the hole with a port drift of 0.
        return UdpMakeHole(aP2pSvrIp, aP2pSvrPt, aSessionId, aRandom, aMaxTry, aInterval, 0);
    }

    /**
     * Drives a UdpHole through open, server setup, interval, retry limit and hole punching. A
     * failed punch destroys the UdpHole. A successful one is added to g_pool, so the channel can
     * be passed back to GetRemoteIp, getSessionId, the heartbeat methods and ReleaseP2pSocket.
     */
    public DatagramChannel UdpMakeHole(String aP2pSvrIp, int aP2pSvrPt, int aSessionId, String aRandom, int aMaxTry, int aInterval, int nPortDirft) {
        DatagramChannel channel = null;
        UdpHole udpHole = new UdpHole();
        //1、create udp socket ,这里的端口基本为随机端口,只要未曾使用过即可.
        boolean bResult = udpHole.open();
        if (!bResult) {
            TRACE_DEBUG("UdpMakeHole: create udpSocketChl error!");
            return channel;
        }

        //2、 设置culp Svr 信息(IP 和 端口)
        udpHole.setP2pSvrInfo(aP2pSvrIp, aP2pSvrPt);

        //3、设置打洞尝试时间间隔
        udpHole.setMakeHoleInterval(aInterval);
        //4、设置打洞最大尝试次数
        udpHole.setMakeHoleMaxTry(aMaxTry);

        //5、打洞
        channel = udpHole.p2pMakeHole(aSessionId, aRandom, aRandom.length(), nPortDirft);
        if (channel == null) {
            udpHole.dtor();
            return channel;
        }
        //6、添加到池中
        TRACE_DEBUG("UdpMakeHole Sucess !");
        System.out.printf("local Port %d,SessionId: %d\n", udpHole.getLocalPort(), udpHole.getSessionId());
        g_pool.Add(udpHole);

        // What goes back is the channel the pooled UdpHole reports, which is what the pool lookups
        // match against.
        return udpHole.GetP2pSocketChl();
    }

    /*
    *-----------------------------------------------------------
    *函数名  : GetP2pSocket()
    *函数描述: 协商分析函数，从P2P协商服务器获取分析数据。该函数包括Http通讯和P2P通讯与打洞等。
    				     是UdpMakeHole+ConnectAnalyze的综合。

    *参    数: I2cBuffer 用户的 I2C 码或 MAC 码
    *        :nMaxTry P2P打洞最大尝试次数，nInterval P2P打洞间隔时间(毫秒)

    *返回值: 如果协商分析成功，返回 RTCP socket;
                       失败，返回 NULL.
    *-----------------------------------------------------------
    */
    public DatagramChannel GetP2pSocket(String I2cBuffer, String strTel, String strSvrIP, int nSvrPort, int nMaxTry, int nInterval) {
        String strObject;
        String strServer = null;

        URL url = null;

        String strValue;

        // Needs the session socket from UserAnthenticate; the request below goes over that
        // existing connection.
        if (I2cBuffer == null || g_pHttpSocket == null)
            return null;


        // An absolute URL is built so java.net.URL can split it: getFile gives
        // "/realtime?i2c=..&tel=..&transmit=true", the path plus query, and getHost gives the
        // server.
        String strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/realtime?i2c=" + I2cBuffer.trim() + "&tel=" + strTel.trim() + "&transmit=true";

        HttpSocket pHttpSocket = g_pHttpSocket;
        int nFileSize;

        try {
            url = new URL(strUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        strObject = url.getFile();
        if (strObject == null)
            return null;

        strServer = url.getHost();

        if (null == pHttpSocket.formatRequestHead(strServer, strObject))
            return null;

        if (!pHttpSocket.sendRequestHead(null, 0))
            return null;

        int nSvrState = pHttpSocket.getServerState();
        if (nSvrState != 200) {
            return null;
        }

        //解析filesize
        strValue = pHttpSocket.getField("Content-Length");
        // The body is read here instead of taken from the response buffer. A non-numeric or
        // negative length becomes 0, which skips the loop and parses an empty document.
        if (strValue != "") {
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (Exception e) {
                nFileSize = 0;
                System.out.print("\u8f6c\u5316\u7684\u5b57\u7b26\u4e32\u4e0d\u662f\u5b57\u7b26\u4e32\u6216\u8005\u4e3a\ufffd?");
            }
            if (nFileSize < 0)
                nFileSize = 0;


            int nCompletedSize = 0;
            byte[] pData = new byte[1024];
            ByteArrayOutputStream pBuffer = new ByteArrayOutputStream();

            // Reads in chunks of at most 1024 bytes and keeps at most the remaining byte count.
            // With a length of 2500 and three full reads, it copies 1024, 1024 and then 452, and
            // any surplus in the last chunk is discarded. A read of 0 or a negative count aborts
            // with null.
            while (nCompletedSize < nFileSize) {
                int nReceSize = pHttpSocket.selectRcv(pData, 1024);
                if (0 == nReceSize) {
                    return null;
                } else if (nReceSize < 0) {
                    return null;
                }
                int nCopySize = Math.min(nReceSize, nFileSize - nCompletedSize);
                pBuffer.write(pData, 0, nCopySize);//将pData的从0开始的nCopySize个元素追加到pBuffer中
                nCompletedSize += nCopySize;
            }


            CCoreXML vXml = new CCoreXML();
            if (!vXml.LoadXML(new String(pBuffer.toByteArray(), 0, nCompletedSize))) {
                return null;
            }

            // MSGTYPE "Error" or any value other than "p2pInfo" yields null. Only p2pInfo leads to
            // hole punching.
            String strMsgType = vXml.Query("MSGTYPE");
            if ("Error".equals(strMsgType)) {
                return null;
            } else if ("p2pInfo".equals(strMsgType)) {
                if (!vXml.MoveTo("p2pInfo")) {
                    return null;
                }

                // The p2pInfo element is pulled out as its own XML text and reloaded, so the IPv4,
                // Port, RandomValue and SessionId queries look only inside that element.
                String strp2pInf = vXml.GetXml(vXml.GetCurrentElem());
                CCoreXML vXmlTemp = new CCoreXML();

                vXmlTemp.LoadXML(strp2pInf);

                String strp2pSvrIP = vXmlTemp.Query("IPv4");
                int np2pSvrPort = vXmlTemp.QueryLng("Port");

                String strRandValue = vXmlTemp.Query("RandomValue");

                int lSessionId = vXmlTemp.QueryLng("SessionId");

                //P2P打洞
                UdpHole pMainSocket = new UdpHole();
                if (!pMainSocket.open(0, null, 0)) {
                    return null;
                }

                //	设置culp Svr 信息(IP 和 端口)
                pMainSocket.setP2pSvrInfo(strp2pSvrIP, np2pSvrPort);

                //	设置打洞尝试时间间隔
                pMainSocket.setMakeHoleInterval(nInterval);

                //	设置打洞最大尝试次数
                pMainSocket.setMakeHoleMaxTry(nMaxTry);

                //	得到RTCPSck
                DatagramChannel pRtcpSck = pMainSocket.p2pMakeHole(lSessionId, strRandValue, strRandValue.length(), 0);
                // A successful hole is pooled so the lookup and heartbeat methods can find it; a
                // failed one is destroyed and null goes back.
                if (pRtcpSck == null) {
                    pMainSocket.dtor();
                } else {
                    g_pool.Add(pMainSocket);
                }

                // Whether or not the punch worked, the session HTTP socket is destroyed here.
                // Every later HTTP query therefore needs a new UserAnthenticate.
                if (g_pHttpSocket != null) {
                    g_pHttpSocket.dtor();
                    g_pHttpSocket = null;
                }
                return pRtcpSck;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Returns null when the channel is not in the pool.
     */
    public String GetRemoteIp(DatagramChannel aUdpChl) {
        UdpHole udpHole = g_pool.Find(aUdpChl);
        return (udpHole == null) ? null : udpHole.getP2pIp();
    }

    /*
    *-----------------------------------------------------------
    *函数名: GetRemotePort（）
    *函数描述: 得到对方地址端口
    *参    数: aUdpChl UDP通道
    *-----------------------------------------------------------
    */
    public int GetRemotePort(DatagramChannel aUdpChl) {
        // Returns 0 when the channel is not in the pool, so 0 doubles as "unknown".
        UdpHole udpHole = g_pool.Find(aUdpChl);
        return (udpHole == null) ? 0 : udpHole.getP2pPort();
    }

    /*
    *-----------------------------------------------------------
    *函数名  : GetRandomValue（）
    *函数描述: 获取随机数
    *参    数: RandomBuf--输入数据缓存区，nLen -- 缓冲区长度
    *-----------------------------------------------------------
    */
    public boolean GetRandomValue(DatagramChannel nSckt, byte[] RandomBuf, int nLen) {
        // Returns false for an unpooled channel; otherwise the pooled UdpHole fills RandomBuf up
        // to nLen.
        UdpHole pUdp = g_pool.Find(nSckt);
        return pUdp == null ? false : pUdp.GetRandomValue(RandomBuf, nLen);
    }

    /*
    *-----------------------------------------------------------
    *函数名  : getSessionId()
    *函数描述: 获取SessionId
    *参    数: nSckt UDP通道
    *-----------------------------------------------------------
    */
    public int getSessionId(DatagramChannel nSckt) {
        // Returns -1 when the channel is not in the pool.
        UdpHole pUdp = g_pool.Find(nSckt);
        return pUdp == null ? -1 : pUdp.getSessionId();
    }

    /*
    *-----------------------------------------------------------
    *函数名  : SendHeartBeat_RTCP()--发送心跳
    *函数描述: 将RTCP通道的socket传给参数aUdpChl
    *
    *参    数: aUdpChl UDP通道 ,aRemoteIP--远程IP,aRemotePort--远程UDP端口
    *返回值  : 发送成功返回 true; 否则返回 false
    *-----------------------------------------------------------
    */
    public boolean SendHeartBeat_RTCP(DatagramChannel aUdpChl, String aRemoteIP, int aRemotePort) {
        // Delegates with a session id of 0.
        return SendHeartBeat_RTCP(aUdpChl, aRemoteIP, aRemotePort, 0);
    }

    /**
     * The heartbeat goes through the pooled UdpHole, so only channels created by UdpMakeHole or
     * GetP2pSocket work here. An unpooled channel is traced and returns false.
     */
    public boolean SendHeartBeat_RTCP(DatagramChannel nSckt, String strRemoteIP, int nPort, int ulSessionId) {
        boolean bResult = false;
        UdpHole pUdp = g_pool.Find(nSckt);
        if (pUdp == null) {
            TRACE_DEBUG("SendHeartBeat_RTCP Failed :Socket NOT IN POOL!");
            return bResult;
        }
        bResult = pUdp.sendHeartbeat(strRemoteIP, nPort);

        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名  : ReleaseP2pSocket()
    *函数描述: 函数的使用；将RTCP通道的socket传给它参数aUdpChl
    *		   函数执行一次，就能够结束掉一个socket连接
    *
    *参    数: aUdpChl UDP通道
    *返回值  : 成功 true; 否则 false
    *-----------------------------------------------------------
    */
    public boolean ReleaseP2pSocket(DatagramChannel aUdpChl) {
        // Returns false for null or unpooled channels. The hole's cancel flag is set before
        // removal, and the result is whatever the pool's Del reports.
        boolean bResult = false;

        do {
            if (aUdpChl == null)
                break;
            UdpHole udpHole = g_pool.Find(aUdpChl);
            if (udpHole == null)
                break;
            udpHole.setCancelMakeHole(true);
            bResult = g_pool.Del(aUdpChl);
        } while (false);
        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名   : IsHeartBeatBack_RTCP()
    *函数描述 : 远程监视端收到录制端回包回复
    *参    数 : aUdpChl UDP通道， aBuff -- 收到数据缓存区
    *        : aBuffSize -- 收到包的长度
    *返回值   : 收到心跳回包   返回true， 否则 返回      false
    *-----------------------------------------------------------
    */
    public boolean IsHeartBeatBack_RTCP(DatagramChannel aUdpChl, byte[] aBuff, int aBuffSize) {
        return IsHeartBeatBack_RTCP(aUdpChl, aBuff, aBuffSize, 0);
    }

    /**
     * Matching is done by the pooled UdpHole. Null or unpooled channels return false without
     * looking at buff.
     */
    public boolean IsHeartBeatBack_RTCP(DatagramChannel nSckt, byte[] buff, int nbufSize, int ulSessionId) {
        boolean bResult = false;

        do {
            if (nSckt == null)
                break;
            UdpHole pUdp = g_pool.Find(nSckt);
            if (pUdp == null)
                break;
            bResult = pUdp.isHeartBeatBack(buff, nbufSize);
        } while (false);

        return bResult;
    }

    /**
     * Sends the P2P_GET_EXTERNAL_ADDR command to the P2P server on the channel inside aUdpMap and
     * waits for a reply of up to struct_p2p_hole.SIZE bytes, with a timeout argument of 2000. Any
     * non-negative receive count counts as success, and the caller then reads aPublicSockAddr[0].
     * An IOException becomes false.
     */
    public boolean GetPublicAddr(SkMap aUdpMap, String aP2pSvrIp, int aP2pSvrPort, InetSocketAddress[] aPublicSockAddr) {
        // 查询公网地址命令
        byte[] lCmd = GF.int2Byte(P2pDef.P2P_GET_EXTERNAL_ADDR);
        byte[] p2pholeBuff = new byte[struct_p2p_hole.SIZE];

        boolean bResult;
        try {
            int iResult = CGlobalFun.udpRecvWithTimeOut(aUdpMap, aP2pSvrIp, aP2pSvrPort, 2000,
                    lCmd, lCmd.length, p2pholeBuff, p2pholeBuff.length, aPublicSockAddr);
            System.out.println("[GetPublicAddr]rcvLen=" + iResult);
            bResult = iResult >= 0;
        } catch (IOException e) {
            e.printStackTrace();
            bResult = false;
        }
        return bResult;
    }
////////////////////RTP////////////////////////////////////////

    /*
    *-----------------------------------------------------------
    *函数名  : SendHeartBeat_RTP()
    *函数描述: 发送心跳和检测
    *参    数: aUdpChl UDP通道 ,aRemoteIp--远程IP,aRemotePort--远程UDP端口
    *返回值  : 发送成功 true; 否则 false
    *-----------------------------------------------------------
    */
    public boolean SendHeartBeat_RTP(DatagramChannel aUdpChl, String aRemoteIp, int aRemotePort, int aSessionId) {
        //发送心跳
        boolean bResult = false;
        // Unlike SendHeartBeat_RTCP, this sends straight on the given channel without a pool
        // lookup, so any open UDP channel works. Exactly struct_p2p_heartbeat.SIZE bytes carrying
        // the command and aSessionId are sent, and a negative send count means failure.
        struct_p2p_heartbeat vP2Phb;

        do {
            if (aUdpChl == null)
                break;

            // 心跳命令
            vP2Phb = new struct_p2p_heartbeat(P2pDef.P2P_HEART_BEAT, aSessionId);
            int nSend = CGlobalFun.udpSendDataTo(aUdpChl, vP2Phb.getBytes(), struct_p2p_heartbeat.SIZE, aRemoteIp, aRemotePort);
            if (nSend < 0) {
                TRACE_DEBUG("Send Heartbeat_RTP Msg Failded");
                break;
            }
            bResult = true;

        } while (false);

        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名  : SendHeartBeatBack_RTP()
    *函数描述: 发送心跳回包
    *参    数: nSckt UDP通道 ,strRemoteIP--远程IP,nRemotePort--远程UDP端口,lSessionId-- RTP Session
    *返回值  : 发送成功 true; 否则 false
    *-----------------------------------------------------------
    */
    public boolean SendHeartBeatBack_RTP(DatagramChannel nSckt, String strRemoteIP, int nRemotePort, int lSessionId) {
        //发送心跳回包
        boolean bResult = false;
        // Same shape as SendHeartBeat_RTP, but the command is P2P_HEART_BEAT_BACK, answering a
        // heartbeat received from the peer.
        struct_p2p_heartbeat vP2Phb;
        do {
            if (nSckt == null)
                break;
            // 心跳回包命令
            vP2Phb = new struct_p2p_heartbeat(P2pDef.P2P_HEART_BEAT_BACK, lSessionId);

            int nSend = CGlobalFun.udpSendDataTo(nSckt, vP2Phb.getBytes(), struct_p2p_heartbeat.SIZE, strRemoteIP, nRemotePort);
            if (nSend < 0) {
                TRACE_DEBUG("SendHeartBeatBack_RTP Msg Failded!");
                break;
            }
            bResult = true;
        } while (false);
        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名  : IsHeartBeat_RTP()
    *函数描述: 判断是否是心跳命令
    *参    数: buff--数据, nbufSize--数据长度
    *        : lCorrectSessionId--正确的sessionId
    *返回值  : 是心跳 true; 否则 false
    *-----------------------------------------------------------
    */
    public boolean IsHeartBeat_RTP(DatagramChannel nSckt, byte[] buff, int nbufSize, int lCorrectSessionId) {
        //判断是否为心跳
        //buff为接收数据缓冲区
        //nbufSize为收到数据缓冲区大小
        //lCorrectSessionId为正确的sessionId

        boolean bResult = false;
        struct_p2p_heartbeat pHearbeat;
        do {
            // The packet must be exactly struct_p2p_heartbeat.SIZE bytes, and both the command and
            // the session id must match. A heartbeat-back with the right id, or a heartbeat with
            // another id, both give false.
            if (nSckt == null || buff == null || nbufSize != struct_p2p_heartbeat.SIZE)
                break;
            pHearbeat = new struct_p2p_heartbeat(buff);
            if (pHearbeat.s_uliCmd == P2pDef.P2P_HEART_BEAT && pHearbeat.s_uliID == lCorrectSessionId) {
                bResult = true;
            }
        } while (false);
        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名  : IsHeartBeatBack_RTP()
    *函数描述: 判断是否是心跳回包
    *参    数: aBuff--收到数据缓冲区, aBufSize--数据长度
    *        : aCorrectSessionId--正确的sessionId
    *返回值  : 成功 true; 否则false
    *-----------------------------------------------------------
    */
    public boolean IsHeartBeatBack_RTP(DatagramChannel aUdpChl, byte[] aBuff, int aBufSize, int aCorrectSessionId) {

        boolean bResult = false;
        struct_p2p_heartbeat pHearbeat;
        do {
            // Mirror of IsHeartBeat_RTP for the P2P_HEART_BEAT_BACK command: wrong size, wrong
            // command or wrong session id all give false.
            if (aUdpChl == null || aBuff == null || struct_p2p_heartbeat.SIZE != aBufSize)
                break;
            pHearbeat = new struct_p2p_heartbeat(aBuff);
            if (pHearbeat.s_uliCmd == P2pDef.P2P_HEART_BEAT_BACK && pHearbeat.s_uliID == aCorrectSessionId)
                bResult = true;
        } while (false);
        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名: GetP2pSvrIP()
    *函数描述: 得到P2P服务器IP
    *参    数: nSocket UDP通道,nLen--IP最大长度
    *返回值  : 成功返回IP; 否则返回null
    *-----------------------------------------------------------
    */
    public String GetP2pSvrIP(DatagramChannel nSocket, String strIP, int nLen) {
        // Returns null for an unpooled channel. Otherwise it returns the P2P server address text
        // only if it fits in nLen characters; a dotted IPv4 text is at most 15 characters, so nLen
        // 15 or more always fits it.
        String result = null;
        UdpHole pUdp = g_pool.Find(nSocket);
        if (pUdp == null) {
            return result;
        }

        InetSocketAddress bResult = pUdp.getP2pSvrInfo();
        String strIPInternal = bResult.getAddress().getHostAddress();
        result = strIPInternal.length() <= nLen ? strIPInternal : null;

        return result;
    }


    /**
     * Returns 0 for an unpooled channel and -1 when the server address text is longer than the
     * fixed limit of 32 characters. Otherwise it returns the server port, so 0 and -1 have to be
     * told apart from real ports.
     */
    public int GetP2pSvrPort(DatagramChannel nSocket) {
        int result = 0;
        int nLen = 32;
        UdpHole pUdp = g_pool.Find(nSocket);
        if (pUdp == null) {
            return result;
        }

        InetSocketAddress bResult = pUdp.getP2pSvrInfo();
        String strIP = bResult.getAddress().getHostAddress();
        result = strIP.length() > nLen ? -1 : bResult.getPort();
        return result;
    }

    /**
     * Returns true without using hWnd.
     */
    public boolean SetAlarmMessageWnd(int hWnd) {
        return true;
    }

    public boolean InitPhoneLineSdk(String strTelNumber) {
        return true;
    }

    /**
     * The three 3G monitor-number methods return false without using their arguments.
     */
    public boolean Add3GMonitorTel(String strMointorTel, int nFlag) {
        return false;
    }

    public boolean Edit3GMonitorTel(String strMointorTel, int nFlag) {
        return false;
    }

    public boolean Delte3GMonitorTel(String strMointorTel) {
        return false;
    }

    public boolean ReleasePhoneLineSdk() {
        return true;
    }

    /**
     * Both GPRS methods return false without using their arguments.
     */
    public boolean GPRS_CONNECT(int nAccessPoint) {
        return false;
    }

    public boolean GPRS_CLOSE() {
        return false;
    }

    /**
     * The SMS init and release methods return true; InitSMS_Rule and SMS_MSG_Available return
     * false.
     */
    public boolean InitSMS_SDK() {
        return true;
    }

    public boolean ReleaseSMS_SDK() {
        return true;
    }

    public boolean InitSMS_Rule(String strFileName) {
        return false;
    }

    public boolean SMS_MSG_Available(String lpDestination, String lpPhoneNr) {
        return false;
    }

    public void TerminateSMS_Passing() {
        return;
    }

    /*
    *-----------------------------------------------------------
    *函数名 : AlarmOpen()
    *函数描述: 设置报警开关
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *返回值  : 设置成功 返回true，否则返回false
    *-----------------------------------------------------------
    */
    public boolean AlarmOpen(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, boolean bOpenInfrared, boolean bOpenMotionDetect, boolean bRecordType, int nFlag) {
        // Sends an alarm switch request on the session socket. nFlag only has to be non-negative;
        // its value is not sent.
        boolean bResult = false;

        do {
            String szAlarmTypeInfrared;
            String szAlarmTypeMotionDetect;
            String szRecordType;
            String strParam;
            String strObject;

            if (g_pHttpSocket == null)
                break;

            if (nFlag < 0)//nFlag不能小于0
                break;

            HttpSocket pHttpSocket = g_pHttpSocket;


            // Each boolean becomes an explicit true/false field. For example, infrared on, motion
            // off and record on give "alarm-open=true&motion-detect=false&record-type=true".
            if (bOpenInfrared) szAlarmTypeInfrared = "alarm-open=true";
            else szAlarmTypeInfrared = "alarm-open=false";

            if (bOpenMotionDetect) szAlarmTypeMotionDetect = "motion-detect=true";
            else szAlarmTypeMotionDetect = "motion-detect=false";

            if (bRecordType) szRecordType = "record-type=true";
            else szRecordType = "record-type=false";


            String strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + "alarm?";

            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim() + "&";
            strParam += szAlarmTypeInfrared;
            strParam += "&";
            strParam += szAlarmTypeMotionDetect;
            strParam += "&";
            strParam += szRecordType;
            strParam += "&transmit=true";
            strUrl += strParam;

            URL url = null;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null)
                break;

            String strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            // A 404 blocks for one second before false is returned, as in UserAnthenticate.
            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[AlarmOpen] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[AlarmOpen] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[GetAlarmCfg]200 OK!");
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[AlarmOpen] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[AlarmOpen]The Content-Length field is not a Integer!");
                break;
            }
            System.out.printf("[AlarmOpen]nFileSize=%d\n", nFileSize);
            String strbuf = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));

            System.out.println("[AlarmOpen] rcv=\n" + strbuf);


            // Success needs only status 200 and a numeric Content-Length. The response body is
            // logged but not parsed, so a server-side refusal inside a 200 reply still returns
            // true.
            bResult = true;
        } while (false);


        return bResult;
    }

    /**
     * Copies the device code, phone number and auth server address from the config_file singleton,
     * and always returns true. The port is narrowed to short, so values above 32767 turn negative:
     * 40000 becomes 40000 - 65536 = -25536.
     */
    public boolean ReadGeneralCfg() {
        //start get user info

        m_cI2C = config_file.get().getDev_I2c();
        //电话号码
        m_cPhoneNumber = config_file.get().getMyPhoneNum();
        //验证服务器的IP地址
        m_cAuthSrvIP = config_file.get().getAuth_Ip();
        //验证服务器的端口
        m_nAuthSrvPort = (short) config_file.get().getAuth_Port();
        return true;
    }

    /*
    *-----------------------------------------------------------
    *函数名: GetAlarmCfg()
    *函数描述: 查看报警参数设置信息
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *        : bOutInfrared, 外部红外报警
    *        : bMotionDetect, 移动侦测报警
    *        : bRecordType，是否会手机录像
    *返回值  : 查询成功 返回true，否则返回false
    *-----------------------------------------------------------
    */
    public boolean GetAlarmCfg(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, boolean[] bOutInfrared, boolean[] bMotionDetect, boolean[] bRecordType) {
        // The three results come back through single-element arrays, so each array must have at
        // least one slot. Unlike most of the query methods, a malformed URL breaks out here.
        boolean bResult = false;
        do {
            if (g_pHttpSocket == null)
                break;
            String strParam;
            String strObject;
            HttpSocket pHttpSocket = g_pHttpSocket;

            String strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + "alarm?";

            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim() + "&";
            strParam += "alarm-query=true";
            strParam += "&transmit=true";
            strUrl += strParam;

            URL url;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                break;
            }
            strObject = url.getFile();

            if (strObject == null)
                break;
            //主机
            String strServer = url.getHost();
            //格式话请求头部
            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[GetAlarmCfg] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[GetAlarmCfg] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[GetAlarmCfg]200 OK!");
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[GetAlarmCfg] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[GetAlarmCfg]The Content-Length field is not a Integer!");
                return false;
            }
            System.out.printf("[GetAlarmCfg]nFileSize=%d\n", nFileSize);
            String strbuf = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
            System.out.println("[GetAlarmCfg] rcv=\n" + strbuf);
            //解析XML
            CCoreXML xml = new CCoreXML();
            if (!xml.LoadXML(strbuf))
                break;

            // Each of the three tags maps "opened" to true. "closed", any other text or a missing
            // tag all map to false, so a missing tag cannot be told apart from a disabled feature.
            String szAlarmQuery = xml.Query("AlarmQuery");
            if ("opened".equals(szAlarmQuery))
                bOutInfrared[0] = true;
            else if ("closed".equals(szAlarmQuery))
                bOutInfrared[0] = false;
            else
            {
                bOutInfrared[0] = false;
            }

            String szMotionDetect = xml.Query("MotionDetect");
            if ("opened".equals(szMotionDetect))
                bMotionDetect[0] = true;
            else if ("closed".equals(szMotionDetect))
                bMotionDetect[0] = false;
            else
            {
                bMotionDetect[0] = false;
            }

            String szRecordType = xml.Query("RecordType");
            if ("opened".equals(szRecordType))
                bRecordType[0] = true;
            else if ("closed".equals(szRecordType))
                bRecordType[0] = false;
            else
            {
                bRecordType[0] = false;
            }
            bResult = true;

        } while (false);

        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名: FindRemoteFile()
    *函数描述: 开始查找服务器文件并且REP文件列表。
    			请求(http)并返回servier状态。
    *参    数:  I2cBuffer -- 用户的 I2C 码或 MAC 码
    *                  : strMyTel -- 电话号码
    *                  : szStartTime,  起始时间
    *                  : szEndTime, 结束时间
    *                  : nChannel，查找的通道号
    *                  : nFileType, 为1时查找全部类型的录像文件
    *返回值  : 返回此XML,失败返回空串或null
    *-----------------------------------------------------------
    */
    public String FindRemoteFile(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, String szStartTime, String szEndTime, int nChannel, int nFileType) {
        // Returns "" for most failures: no session, missing times, no URL file, a read error, a
        // non-200 status or invalid XML. It returns null only when building or sending the request
        // head fails. On success it returns the XML text.
        String ret = null;
        String strParam;
        String strObject;
        String strServer = null;
        String strUrl;
        String strValue;
        do {
            //判断是否在登录状态下。
            if (g_pHttpSocket == null) {
                ret = "";
                break;
            }
            if (szStartTime == null || szEndTime == null) {
                ret = "";
                break;
            }
            HttpSocket pHttpSocket = g_pHttpSocket;

            strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + "record?method=search&";

            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim();
            // Only nFileType 1 adds file-type=all; every other value leaves the field out.
            if (nFileType == 1)
                strParam += "&file-type=all";
            String szChannel = "&channel=" + nChannel;
            strParam += szChannel;

            strParam += "&start-time=" + szStartTime.trim();
            strParam += "&end-time=" + szEndTime.trim();
            strParam += "&transmit=true";
            strUrl += strParam;

            URL url = null;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null) {
                ret = "";
                break;
            }
            strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            // The status is read here but checked only after the body has been drained, so a
            // non-200 reply's body is consumed before "" is returned.
            int nSvrState = pHttpSocket.getServerState();
            //解析filesize
            strValue = pHttpSocket.getField("Content-Length");
            if (strValue == "") {
                ret = "";
                break;
            }
            int nFileSize = 0;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (Exception e) {
                System.out.print("\u8f6c\u5316\u7684\u5b57\u7b26\u4e32\u4e0d\u662f\u5b57\u7b26\u4e32\u6216\u8005\u4e3a\ufffd?");
            }

            if (nFileSize < 0)
                nFileSize = 0;

            ByteArrayOutputStream pBuffer = new ByteArrayOutputStream();
            int nCompletedSize = 0;
            byte[] pData = new byte[1024];

            // Same chunked read as GetP2pSocket: at most 1024 bytes per read, trimmed to the
            // declared length. A read of 0 or a negative count returns "" at once.
            while (nCompletedSize < nFileSize) {
                int nReceSize = pHttpSocket.selectRcv(pData, 1024);
                if (0 == nReceSize) {
                    pBuffer = null;
                    return "";
                } else if (nReceSize < 0) {
                    pBuffer = null;
                    return "";
                }
                int nCopySize = Math.min(nReceSize, nFileSize - nCompletedSize);
                pBuffer.write(pData, 0, nCopySize);
                nCompletedSize += nCopySize;
            }

            ret = new String(pBuffer.toByteArray(), 0, nCompletedSize);
            pBuffer = null;
            if (nSvrState != 200) {
                ret = "";
                break;
            }
            //校验返回的xml
            CCoreXML vXml = new CCoreXML();
            // The XML is parsed only to check that it is well formed; the caller gets the raw
            // text.
            if (!vXml.LoadXML(ret)) {
                ret = "";
                break;
            }
        } while (false);

        return ret;
    }

    public boolean RefreshPhoneDateBase() {
        return true;
    }

    public boolean CapturePicture(String sPicFileName, int nChannel) {

        return false;
    }

    /*
    *-----------------------------------------------------------
    *函数名: InitMonitClientSDK()
    *函数描述: 初始化 Http 客户端
    *参    数:    NULL
    *返回值  : Http 客户端创建成功，返回 true；否则返回 false
    *-----------------------------------------------------------
    */
    public boolean InitMonitClientSDK() {
        // Creates a socket only when none exists and does not connect it. An existing
        // authenticated session is kept as is.
        if (g_pHttpSocket == null) {
            g_pHttpSocket = new HttpSocket();
            if (g_pHttpSocket == null)
                return false;
        }
        return true;
    }

    /*
    *-----------------------------------------------------------
    *函数名: ReleaseMonitClientSDK()
    *函数描述: 释放 HTTP 客户端
    *参    数:    NULL
    *返回值  : NULL
    *-----------------------------------------------------------
    */
    public void ReleaseMonitClientSDK() {
        // Only drops the reference; unlike CancleHttpRequst, it does not call dtor on the socket.
        if (g_pHttpSocket != null) {
            g_pHttpSocket = null;
        }
    }

    /**
     * Both control-position methods return true without using their arguments.
     */
    public boolean SaveCtrlPos(int hWnd, int nWndId, int nScreenWidth, int nScreenHeight, boolean bOverWrite) {

        return true;
    }

    public boolean ReSetCtrlPos(int hWnd, int nWndId, int nScreenWidth, int nScreenHeight) {

        return true;
    }

    /*
    *-----------------------------------------------------------
    *函数名: Get485Config()
    *函数描述: 获取485 配置
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *        : lChannel  485通道
    *返回值  : 成功，返回配置内容；失败返回空串或null
    *-----------------------------------------------------------
    */
    public String Get485Config(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, int lChannel) {
        // Channels from 0 to 3 are sent, channel 4 or higher returns "", and a negative channel
        // leaves the field out. It returns "" when the request head cannot be built and null on
        // send failure, a non-200 status or a bad Content-Length; on success it returns the raw
        // response text.
        String ret = null;
        String strParam;
        String strObject;
        String name;
        String strServer;
        URL url = null;
        String strUrl;
        String strValue;
        do {
            if (g_pHttpSocket == null)
                break;

            int nMaxChannel = 4;
            if (lChannel >= nMaxChannel) {
                ret = "";
                break;
            }

            name = "rs485-get?";
            HttpSocket pHttpSocket = g_pHttpSocket;

            strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + name.trim();
            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim();
            if (lChannel >= 0) {
                String szChannel = "&channel=" + lChannel;
                strParam += szChannel;
            }
            strParam += "&transmit=true";
            strUrl += strParam;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null) {
                ret = "";
                break;
            }
            strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject)) {
                ret = "";
                break;
            }

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[Get485Config] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[Get485Config] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[Get485Config]200 OK!");
            //解析filesize
            strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[Get485Config] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[Get485Config]The Content-Length field is not a Integer!");
                break;
            }
            System.out.printf("[Get485Config]nFileSize=%d\n", nFileSize);
            ret = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
            System.out.println("[Get485Config] rcv=\n" + ret);
        } while (false);

        return ret;
    }

    /*
    *-----------------------------------------------------------
    *函数名: Set485Config()
    *函数描述: 设置485 配置
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *        : lChannel  485通道
    *返回值  : 成功，返回true
    *-----------------------------------------------------------
    */
    public boolean Set485Config(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, int lChannel, RS485CFG vRs485cfg) {
        // Every field of vRs485cfg goes into the query as a decimal number, so vRs485cfg must be
        // non-null. Unlike Get485Config, the channel is always sent, even when negative; only 4 or
        // higher is rejected.
        boolean bResult = false;
        String strParam;
        String strObject;
        String name;
        String strServer;
        URL url = null;
        String strUrl;

        do {
            if (g_pHttpSocket == null)
                break;

            int nMaxChannel = 4;
            if (lChannel >= nMaxChannel)
                break;

            HttpSocket pHttpSocket = g_pHttpSocket;
            name = "rs485-set?";
            int nBaudRate = vRs485cfg.dwBaudRate;
            int nDataBit = vRs485cfg.byDataBit;
            int nStopBit = vRs485cfg.byStopBit;
            int nParity = vRs485cfg.byParity;
            int nFlowcontrol = vRs485cfg.byFlowcontrol;
            int nDecoderType = vRs485cfg.wDecoderType;
            int nDecoderAddress = vRs485cfg.wDecoderAddress;

            strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + name.trim();

            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim();
            String szChannel = "&channel=" + lChannel;
            strParam += szChannel;
            String szBaudRate = "&BaudRate=" + nBaudRate;
            strParam += szBaudRate;
            String szDataBit = "&DataBit=" + nDataBit;
            strParam += szDataBit;
            String szStopBit = "&StopBit=" + nStopBit;
            strParam += szStopBit;
            String szParity = "&Parity=" + nParity;
            strParam += szParity;
            String szFlowcontrol = "&Flowcontrol=" + nFlowcontrol;
            strParam += szFlowcontrol;
            String szDecoderType = "&DecoderType=" + nDecoderType;
            strParam += szDecoderType;
            String szDecoderAddress = "&DecoderAddress=" + nDecoderAddress;
            strParam += szDecoderAddress;

            strParam += "&transmit=true";
            strUrl += strParam;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null)
                break;
            strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[Set485Config] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[Set485Config] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[Set485Config]200 OK!");
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[Set485Config] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[Set485Config]The Content-Length field is not a Integer!");
                return false;
            }
            System.out.printf("[Set485Config]nFileSize=%d\n", nFileSize);
            String strbuf = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
            System.out.println("[Set485Config] rcv=\n" + strbuf);


            // As with AlarmOpen, success means status 200 with a numeric Content-Length; the
            // response content is not checked.
            bResult = true;
        } while (false);

        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名: GetSecurityConfig()
    *函数描述: 获取安全配置
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *        : lChannel  通道
    *          Passwd 密码
    *返回值  : 成功，返回true
    *-----------------------------------------------------------
    */
    public boolean GetSecurityConfig(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, int lChannel, byte[] passwd) {
        // Fetches the security settings and copies the const_pwd value into the caller's passwd
        // array. Channel handling matches Get485Config: 4 or higher fails and a negative channel
        // is left out of the query.
        boolean bResult = false;
        String strParam;
        String strObject;
        String name;
        String strServer;
        URL url = null;
        String strUrl;

        do {
            if (g_pHttpSocket == null)
                break;

            int nMaxChannel = 4;
            if (lChannel >= nMaxChannel)
                break;

            name = "securitycfg-get?";
            HttpSocket pHttpSocket = g_pHttpSocket;

            strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + name.trim();

            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim();
            if (lChannel >= 0) {
                String szChannel = "&channel=" + lChannel;
                strParam += szChannel;
            }
            strParam += "&transmit=true";
            strUrl += strParam;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null)
                break;
            strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[GetSecurityCfg] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[GetSecurityCfg] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[GetSecurityCfg]200 OK!");
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[GetSecurityCfg] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[GetSecurityCfg]The Content-Length field is not a Integer!");
                return false;
            }
            System.out.printf("[GetSecurityCfg]nFileSize=%d\n", nFileSize);
            String strbuf = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
            // 响应中含密码，只记录长度
            System.out.println("[GetSecurityCfg] rcv len=" + strbuf.length());

            //解析XML
            CCoreXML xml = new CCoreXML();
            if (!xml.LoadXML(strbuf))
                break;

            String szconst_pwd = xml.Query("const_pwd");
            if (szconst_pwd == null)
                break;
            // getBytes uses the platform default charset. The copy is limited to the shorter
            // length: a 9-byte value into a 6-byte array copies the first 6 bytes, and a 4-byte
            // value leaves bytes 4 and 5 unchanged.
            byte[] pwd = szconst_pwd.getBytes();
            System.arraycopy(pwd, 0, passwd, 0, Math.min(pwd.length, passwd.length));

            bResult = true;
        } while (false);

        return bResult;
    }

    /*
    *-----------------------------------------------------------
    *函数名: SetSecurityConfig()
    *函数描述: 设置安全配置
    *参    数: I2cBuffer -- 用户的 I2C 码或 MAC 码
    *        : strMyTel -- 电话号码
    *        : lChannel  通道
    *          strOldPassWd 旧密码
    *		  strNewPassWd 新密码
    *返回值  : 成功返回1，原密码错误返回-1，其它失败返回0
    *-----------------------------------------------------------
    */
    public int SetSecurityConfig(String I2cBuffer, String strMyTel, String strSvrIP, int nSvrPort, int lChannel, String strOldPassWd, String strNewPassWd) {
        // Returns 1 for any parsed XML reply whose status is not "org_pwd_error", -1 for that
        // status, and 0 for every earlier failure. Besides the two passwords, the query carries
        // the fixed fields declared below. pwdlen is always sent as 6, whatever the passwords'
        // actual lengths.
        int result = 0;
        String strParam;
        String strObject;
        String name;
        String strServer;
        URL url = null;
        String strUrl;
        int passwdset = 1;
        int passwdreset = 0;
        int passwd_len = 6;
        String strEmergency_Tel = "12345678901";
        int EmergencyTelLen = 11;
        int EmergencyTelSet = 0;
        do {
            if (g_pHttpSocket == null)
                break;

            int nMaxChannel = 4;
            if (lChannel >= nMaxChannel)
                break;

            HttpSocket pHttpSocket = g_pHttpSocket;
            name = "securitycfg-set?";

            strUrl = "http://" + strSvrIP.trim() + ":" + nSvrPort + "/" + name.trim();

            // Field order: channel, const_pwd_set, const_pwd_reset, pwdlen, org_pwd, new_pwd,
            // emergency_tel_set, tellen, emergency_tel, transmit. Both passwords are trimmed, so
            // surrounding spaces are never sent.
            strParam = "i2c=" + I2cBuffer.trim() + "&tel=" + strMyTel.trim();
            String szChannel = "&channel=" + lChannel;
            strParam += szChannel;

            String sxPwd_set = "&const_pwd_set=" + passwdset;
            strParam += sxPwd_set;

            String sxPwd_Reset = "&const_pwd_reset=" + passwdreset;
            strParam += sxPwd_Reset;//是否修改密码

            String sxPassWdLen = "&pwdlen=" + passwd_len;
            strParam += sxPassWdLen;

            String sxOld_PassWd = "&org_pwd=" + strOldPassWd.trim();
            strParam += sxOld_PassWd;

            String sxNew_PassWd = "&new_pwd=" + strNewPassWd.trim();
            strParam += sxNew_PassWd;

            String sxEmergencyTelSet = "&emergency_tel_set=" + EmergencyTelSet;
            strParam += sxEmergencyTelSet;

            String sxEmerTLen = "&tellen=" + EmergencyTelLen;
            strParam += sxEmerTLen;

            String sxEmergencyTel = "&emergency_tel=" + strEmergency_Tel.trim();
            strParam += sxEmergencyTel;

            strParam += "&transmit=true";
            strUrl += strParam;

            try {
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            strObject = url.getFile();
            if (strObject == null)
                break;
            strServer = url.getHost();

            if (null == pHttpSocket.formatRequestHead(strServer, strObject))
                break;

            if (!pHttpSocket.sendRequestHead(null, 0))
                break;

            int nSvrState = pHttpSocket.getServerState();
            if (nSvrState != 200) {
                System.out.println("[SetSecurityCfg] Failed nSvrState:" + nSvrState);
                if (404 == nSvrState) {
                    System.out.println("[SetSecurityCfg] Monitor isn't On line, sleep 1S !");
                    try {
                        Thread.sleep(1000);//延迟函数，单位涉及ms，程序会延迟数秒后才继续向下执行
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            System.out.println(System.currentTimeMillis() + "######[SetSecurityCfg]200 OK!");
            //解析filesize
            String strValue = pHttpSocket.getField("Content-Length");
            if (strValue == null) {
                System.out.println("[SetSecurityCfg] Content-Length is empty!");
                break;
            }

            int nFileSize;
            try {
                nFileSize = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                System.out.println("[SetSecurityCfg]The Content-Length field is not a Integer!");
                return 0;
            }
            System.out.printf("[SetSecurityCfg]nFileSize=%d\n", nFileSize);
            String strbuf = new String(pHttpSocket.getResponseByteBuff(), 0, GF.strlen(pHttpSocket.getResponseByteBuff()));
            // 响应中含密码，只记录长度
            System.out.println("[SetSecurityCfg] rcv len=" + strbuf.length());
            //解析XML
            CCoreXML xml = new CCoreXML();
            if (!xml.LoadXML(strbuf))
                break;

            String szconst_pwd = xml.Query("const_pwd");
            String szstatus = xml.Query("status");
            // Only the exact status "org_pwd_error" counts as a wrong old password. A missing
            // status or any other value is treated as success.
            if ("org_pwd_error".equals(szstatus)) {
                System.out.println("[SetSecurityCfg] 密码错误\n");
                result = -1;
                break;
            } else
            {
                result = 1;
            }


        } while (false);

        return result;
    }

    /////////////////////////////////////////////////////////

    //TRACE
    public void TRACE_DEBUG(String aStr) {
        // Goes to standard output like the other log lines, so trace output and the [method] logs
        // interleave in one stream.
        System.out.println(aStr);
    }
}
