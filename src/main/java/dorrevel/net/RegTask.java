/*
 * Runs licence registration off the main thread. doInBackground connects to the host and port held
 * in SettingInfo, writes one CMD_REG packet with the two string params and reads one answer packet
 * through readPacket. It then returns the status from that packet's header, and onPostExecute
 * hands the status to the activity on the main thread. Network errors and other runtime failures
 * come back as status codes, not as exceptions.
 */
package dorrevel.net;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the segmented serial and the Android ID to the licence server and hands the status of
 * its answer to LicenseActivity.notifyRegResult.
 */
public class RegTask extends AsyncTask<String, Void, Integer> {
	/**
	 * Used both as the connect timeout and as the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MS = 10000;
	private LicenseActivity m_activity;

	RegTask(LicenseActivity act)
	{
		m_activity = act;
	}

	/**
	 * Reads one packet: the header first, then the rest of the length that it gives.
	 */
	static PacketWrapper readPacket(InputStream is) throws IOException
	{
		DataInputStream in = new DataInputStream(is);
		// One buffer of the maximum packet size holds both header and body, so the second read
		// continues right after the header.
		byte[] buf = new byte[PacketHeader.MAX_PACKET_LEN];
		in.readFully(buf, 0, PacketHeader.HEADER_SIZE);
		PacketHeader h = new PacketHeader();
		new PacketWrapper(buf, PacketHeader.HEADER_SIZE).popHeader(h);
		// h.len counts the header too, so the body is len minus HEADER_SIZE bytes. readFully
		// blocks until all of them arrive, or throws EOFException if the stream ends first.
		in.readFully(buf, PacketHeader.HEADER_SIZE, h.len - PacketHeader.HEADER_SIZE);
		return new PacketWrapper(buf, h.len);
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		SettingInfo si = SettingInfo.getInstance();
		// try-with-resources closes the socket on every path, before the status is returned.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(si.LicenseHost, si.LicensePort), TIMEOUT_MS);
			// Without a read timeout a silent server would block this thread forever; with it the
			// read throws SocketTimeoutException, which is an IOException.
			socket.setSoTimeout(TIMEOUT_MS);

			PacketWrapper req = new PacketWrapper(0, PacketHeader.CT_CLIENT, PacketHeader.CMD_REG, 0, 0);
			// Both params are pushed in this order, so callers must pass two strings.
			req.pushString(params[0]);
			req.pushString(params[1]);
			socket.getOutputStream().write(req.getBytes(), 0, req.GetLength());

			PacketHeader h = new PacketHeader();
			readPacket(socket.getInputStream()).popHeader(h);
			return h.status;
		} catch (IOException e) {
			// Connect, write, read and timeout failures all end here.
			return PacketHeader.PKT_STATUS_NETWORK_FAILURE;
		} catch (RuntimeException e) {
			// Any unchecked failure, such as a missing params entry, also becomes a status instead
			// of escaping the background thread.
			return PacketHeader.PKT_STATUS_ERROR;
		}
	}

	@Override
	protected void onPostExecute(Integer status)
	{
		// Runs on the main thread, so notifyRegResult may touch views.
		m_activity.notifyRegResult(status);
	}
}
