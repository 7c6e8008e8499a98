/*
 * Stand-in for the licence server, which is not part of this project. It reads each request with
 * PacketWrapper and PacketHeader and always refuses it: the answer keeps the request's seq and
 * cmd, with type CT_SERVER and status PKT_STATUS_KEY_NOT_EXIST. Args: [port], by default
 * SettingInfo's LicensePort; it listens on this machine only.
 */
package dorrevel.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenseServerStub {
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : SettingInfo.getInstance().LicensePort;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("licence server stand-in on port " + server.getLocalPort());
		serve(server);
	}

	static void serve(ServerSocket server) throws IOException
	{
		while (true)
		{
			Socket socket = server.accept();
			try (socket) {
				PacketWrapper req = RegTask.readPacket(socket.getInputStream());
				PacketHeader h = new PacketHeader();
				req.popHeader(h);
				System.out.println("refused serial " + req.popString() + " of device " + req.popString());

				PacketWrapper ans = new PacketWrapper(h.seq, PacketHeader.CT_SERVER, h.cmd, h.subcmd,
						PacketHeader.PKT_STATUS_KEY_NOT_EXIST);
				OutputStream os = socket.getOutputStream();
				os.write(ans.getBytes(), 0, ans.GetLength());
			} catch (IOException e) {
				System.out.println("request dropped: " + e);
			}
		}
	}
}
