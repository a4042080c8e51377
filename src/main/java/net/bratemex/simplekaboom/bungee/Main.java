/*
 * Relays "SimpleKaboom" plugin messages from backend servers through the proxy. A backend sends
 * two UTF strings, a target and a payload; the listener rewrites the payload as "%all|" plus the
 * payload and forwards it to every server that has a player, once each, or to each server named in
 * a comma-separated list.
 */
package net.bratemex.simplekaboom.bungee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {

	@Override
	public void onEnable() {
		this.getProxy().getPluginManager().registerListener(this, this);
		this.getProxy().registerChannel("SimpleKaboom");
	}

	@Override
	public void onDisable() {
		this.getProxy().unregisterChannel("SimpleKaboom");
	}

	@EventHandler
	public void onPluginMessage(PluginMessageEvent event) {
		String tag = event.getTag();
		if(!tag.equals("SimpleKaboom")) {
			return;
		}
		// Messages on this tag that come from players rather than backend servers are cancelled
		// and not forwarded.
		if(!(event.getSender() instanceof Server)) {
			event.setCancelled(true);
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(event.getData()));
		List<ServerInfo> servers = new ArrayList<>();

		try {
			String server = in.readUTF(); //Server we want send the message too

			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			// The forwarded prefix is always "%all", even when specific servers were named.
			out.writeUTF("%all" + "|" + in.readUTF());
		
			if(server.equals("%all")) {
				for (ProxiedPlayer all : this.getProxy().getPlayers()) {
					Server pserver = all.getServer();
					// Tracks servers already sent to, so three players on one server cause a
					// single send.
					if(servers.contains(pserver.getInfo())) {
						continue;
					}
					pserver.getInfo().sendData("SimpleKaboom", b.toByteArray());
					servers.add(pserver.getInfo());
				}
				return;
			}

			// For "lobby,game1" both are sent to; unknown names give null and are skipped.
			for(String serverName : server.split(",")) {
				ServerInfo informations = this.getProxy().getServerInfo(serverName);
				if (informations != null) {
					informations.sendData("SimpleKaboom", b.toByteArray());
				}
			}

		} catch (IOException ex) {
			// A truncated message fails in readUTF before any send, so nothing is forwarded.
			ex.printStackTrace();
		}
	}
}
