/*
 * Finds which local network interfaces are usable and resolves the configured source interface to
 * a single local address. The singleton is built lazily under a lock. That build scans all
 * interfaces once and keeps the names of interfaces that are up, not loopback, and have at least
 * one address answering a reachability probe. The name list is not changed afterwards.
 * getSourceInterfaceIpAddress reads the configured interface name from global config, checks it
 * against that list, collects the interface's current addresses and picks one, preferring IPv4.
 */
package com.dalvalio.module.transport;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.config_manager.GlobalConfigHandler;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceInterfaceManager {

	/**
	 * Filled only during the getInstance scan; specifySourceInterface accepts only names found
	 * here.
	 */
	private List<String> networkInterfaceNamesList = new ArrayList<String>();
	private static Logger logger = LoggerFactory.getLogger("global_conf_log");
	private static SourceInterfaceManager instance;
	/**
	 * Holds the addresses from the most recent lookup and is overwritten by each
	 * getSourceInterfaceIpAddress call.
	 */
	ArrayList<InetAddress> inetAddress = null;
	private static Object lock = new Object();

	public static SourceInterfaceManager getInstance()throws CallHomeException, IOException {
		// Reset for each interface, so only that interface's reachable addresses decide whether
		// its name is kept.
		int count = 0;
		synchronized (lock) {
			if (instance == null) {
				SourceInterfaceManager tmpInstance = new SourceInterfaceManager();
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					if (null == interfaces) {
						logger.info("--No intercaces found--");
						throw new CallHomeException("--No intercaces found--");
					}
					while (interfaces.hasMoreElements()) {
						NetworkInterface networkInterface = interfaces.nextElement();
						if (networkInterface.isLoopback() || !networkInterface.isUp()) {
							continue;
						}
						/* count reachable addresses of this interface only */
						count = 0;
						for(InterfaceAddress addr : networkInterface.getInterfaceAddresses()){
							try {
								// Each address is probed with a 3000 ms timeout, so the first scan
								// can take up to 3 s per address. A probe that throws is logged
								// and not counted.
								if(!addr.getAddress().isReachable( 3000 )){
									continue;
								}
							} catch (IOException e) {
								logger.error("fail check networkInterface:",e);
								continue;
							}
							count++;
						}
						if (count > 0) {
							tmpInstance.networkInterfaceNamesList.add(networkInterface.getName());
						}
					}
					// The instance is published only after a complete scan, so a failure leaves it
					// null and the next call scans again.
					instance = tmpInstance;
				} catch (SocketException se) {
					logger.error("Error getting network interfaces:" + se.getMessage());
					throw new CallHomeException("Error getting network interfaces:" + se.getMessage());
				}
			}
		}
		return instance;
	}
	
	/* specify source interface */
	private ArrayList<InetAddress> specifySourceInterface(String sourceInterfaceName) throws IOException, CallHomeException {
		ArrayList<InetAddress> ipAddress = new ArrayList<InetAddress>() ;
		
		try {
			Boolean sourceInterfaceFlg = false ;
			for (String tempName : this.networkInterfaceNamesList) {
				if (sourceInterfaceName.equals(tempName)) {
					// Looked up again by name, so the addresses returned are the interface's
					// current ones, not those seen at scan time.
					NetworkInterface nif = NetworkInterface.getByName(sourceInterfaceName);
					// an interface removed since the scan is unavailable
					if (nif == null) {
						break;
					}
					Enumeration<InetAddress> nifAddresses = nif.getInetAddresses();
					
					/* Source interface is valid */
					sourceInterfaceFlg = true;
					
					/* Add to ipAddress list */
					while (nifAddresses.hasMoreElements()) {
						// Each address is rebuilt from its literal text.
						ipAddress.add(InetAddress.getByName(nifAddresses.nextElement().getHostAddress()));
					}
					
					return ipAddress;
				}
 			}
			
			// Reached only when no listed name matched or the matched interface is gone, so this
			// always throws.
			if(!sourceInterfaceFlg)
				throw new CallHomeException(sourceInterfaceName + " is unavaiable, Please specify an avaliable source interface");
		
		} catch (SocketException e) {
			throw new CallHomeException(sourceInterfaceName + " is unavaiable, Please specify an avaliable source interface");
		}
		return null;
	}
	
	
	/* Get the IP address specified by source interface */
	public InetAddress getSourceInterfaceIpAddress() throws CallHomeException, IOException {
		String sourceInterface = null;
		sourceInterface = GlobalConfigHandler.getInstance().getSourceInterface();
		// An empty configured name means no source interface is set, and the method returns null.
		if (!sourceInterface.equalsIgnoreCase("")) {
			try {
				inetAddress = specifySourceInterface(sourceInterface);
				InetAddress iAddress = null;
				if (null == inetAddress) {
					logger.info("Unable to find source interface ");
					return iAddress;
				} else {
					int size = inetAddress.size();
					if (1 == size) {
						/* only one IP address, regardless of Ipv4/v6*/
						iAddress = inetAddress.get(0);
					} else if (size > 1) {
						/* multiple ip address, dual stack case, return ipv4 */
						for (int i = 0; i < size; i ++) {
							iAddress = inetAddress.get(i);
							if (iAddress instanceof Inet4Address) {
								/* return ipv4 address */
								break;
							} else if (iAddress instanceof Inet6Address) {
								/* ipv6 address,continue the loop if iAddress is not the last element */
								continue;
							}
						}
					} else {
						return iAddress;
					}
					return iAddress;
				}
			} catch (UnknownHostException e) {
				// Lookup and I/O errors are logged and rethrown to the caller unchanged.
				logger.error("Exception UnknownHost: " + e);
				throw e;
			} catch (IOException e) {
				logger.error("IOException: " + e);
				throw e;
			}
		}
		return null;	
	}
}
