// Stand-in for the BungeeCord proxy: loads the plug-in from target/ and fires one message. Args: sender target text server...
import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class BungeeCord {

	public static void main(String[] args) throws Exception {
		// Unstubbed ProxyServer calls return Mockito defaults, not live proxy state.
		ProxyServer proxy = mock(ProxyServer.class);
		when(proxy.getLogger()).thenReturn(Logger.getLogger("BungeeCord"));
		PluginManager plugins = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(plugins);
		ProxyServer.setInstance(proxy);
		Map<String, ServerInfo> servers = new HashMap<>();
		List<ProxiedPlayer> players = new ArrayList<>();
		Connection sender = mock(ProxiedPlayer.class);
		for (int i = 3; i < args.length; i++) {
			ServerInfo info = servers.computeIfAbsent(args[i], name -> {
				ServerInfo server = mock(ServerInfo.class);
				doAnswer(call -> {
					// Unlike BungeeCord, which sends the payload to that backend server, this
					// sendData only prints the server name and the payload's first UTF string.
					System.out.println(name + ": " + new DataInputStream(new ByteArrayInputStream(call.getArgument(1))).readUTF());
					return null;
				}).when(server).sendData(anyString(), any(byte[].class));
				return server;
			});
			ProxiedPlayer player = mock(ProxiedPlayer.class, RETURNS_DEEP_STUBS);
			when(player.getServer().getInfo()).thenReturn(info);
			players.add(player);
			if (args[i].equals(args[0])) {
				sender = player.getServer();
			}
		}
		when(proxy.getPlayers()).thenReturn(players);
		when(proxy.getServerInfo(anyString())).thenAnswer(call -> servers.get(call.getArgument(0)));
		plugins.detectPlugins(new File("target"));
		plugins.loadPlugins();
		plugins.enablePlugins();
		verify(proxy).registerChannel("SimpleKaboom");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(args[1]);
		out.writeUTF(args[2]);
		if (plugins.callEvent(new PluginMessageEvent(sender, mock(Connection.class), "SimpleKaboom", bytes.toByteArray())).isCancelled()) {
			System.out.println("cancelled " + args[0]);
		}
	}
}
