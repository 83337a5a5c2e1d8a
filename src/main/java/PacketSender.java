/*
 * Builds and sends client requests, each as a packet of type 108 whose body usually starts with a
 * group byte and a command byte, followed by fixed-width arguments. Each method creates its
 * packet, writes into the packet's output, passes it to the shared Network.connection and then
 * closes it, so no state is carried between calls. Any exception while writing is caught and
 * dropped, and the packet is still sent with whatever was written before the failure.
 */
import java.util.Vector;

public final class PacketSender
{
	/**
	 * Writes only the byte 1 and the given command byte, so the body is group 1 followed by the
	 * command. The packet type is always 108, whatever is passed as opcode or group.
	 */
	private static void sendTwoByteCommand(int opcode, byte group, byte command)
	{
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(command);
		} catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 2: the kind of the first action, then each action's plot and, for kinds 84 and 85, its item. */
	public static void sendPlotActions(Vector items)
	{
		// A null or empty list sends nothing, and the kind read below can safely use element 0.
		if (items == null || items.isEmpty()) {
			return;
		}
		Packet p = new Packet(108);
		try {
			p.writeByte(2);
			// Only the first message's kind goes into the header; later messages' kinds decide
			// only whether their state int is written. For example, kinds 84 then 10 give: 2, 84,
			// value1 (long), state1 (int), value2 (long).
			p.writeByte(((Message)items.elementAt(0)).kind);
			for (int i = 0; i < items.size(); i++)
			{
				Message m = (Message)items.elementAt(i);
				p.getOutput().writeLong(m.value);
				if ((m.kind == 84) || (m.kind == 85))
				{
					p.getOutput().writeInt(m.state);
				}
			}
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void confirmExpansion()
	{
		// Shares the group 1 form with requestExpansionInfo, which uses command 94 instead of 93.
		sendTwoByteCommand(108, (byte)1, (byte)93);
	}

	/** 108 1/96: asks for the farm of the given player. */
	public static void requestFarm(int ownerId)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(96);
			p.getOutput().writeInt(ownerId);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 1/90 27/2: asks for an image by id. */
	public static void requestImage(int imageId)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(90);
			// Bytes 27 and 2 add a second command pair under group 1/90, placed before the image
			// id.
			p.getOutput().writeByte(27);
			p.getOutput().writeByte(2);
			p.getOutput().writeInt(imageId);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void requestExpansionInfo()
	{
		sendTwoByteCommand(108, (byte)1, (byte)94);
	}

	public static void sendPing()
	{
		Packet p = new Packet(108);
		try
		{
			// Unlike every other request here, the body is the single byte 2 with no command byte
			// or arguments.
			p.getOutput().writeByte(2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/**
	 * Group 9, command 29, followed by one int argument.
	 */
	public static void sendCommand9_29(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(29);
			p.getOutput().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 4/4: feeds the animals of a room; 0 from an animal's menu, 1 from the feeder's. */
	public static void feedAnimals(int roomId, int source)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(4);
			// The room id comes before the source int, and the reader expects that order.
			p.getOutput().writeInt(roomId);
			p.getOutput().writeInt(source);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 4/11: asks for the product storage. */
	public static void requestProductStorage()
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(11);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/1: enters a room (a player's id, or a zone's negative id). */
	public static void enterRoom(int roomId)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(1);
			p.getOutput().writeInt(roomId);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/3: leaves the given room. */
	public static void leaveRoom(int roomId, int playerId)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(3);
			p.getOutput().writeInt(roomId);
			p.getOutput().writeInt(playerId);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/5: the points a player walks in a room. */
	public static void sendPath(int roomId, int playerId, byte facing, int count, short[][] points)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(5);
			p.getOutput().writeInt(roomId);
			p.getOutput().writeInt(playerId);
			p.getOutput().writeByte(facing);
			// The receiver reads count pairs, so count and the loop bound must match. If points
			// has fewer than count rows, the index error is swallowed and a truncated path is
			// still sent.
			p.getOutput().writeInt(count);
			for (int i = 0; i < count; i++)
			{
				// Each point is written as two shorts, x then y. For example, count 2 with
				// {{3,4},{5,6}} appends 3, 4, 5, 6.
				p.getOutput().writeShort(points[i][0]);
				p.getOutput().writeShort(points[i][1]);
			}
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sendFlag(boolean value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(8);
			// The boolean travels as one byte: 1 for true and 0 for false.
			p.getOutput().writeByte(value ? 1 : 0);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/12: one action bit on a map object or a creature. */
	public static void sendTargetAction(int targetId, byte action)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(12);
			p.getOutput().writeInt(targetId);
			// The action is one byte after the target's int id.
			p.getOutput().writeByte(action);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/**
	 * Same layout as sendCommand9_29 (an int after the group and command bytes), but with command
	 * 17.
	 */
	public static void sendCommand9_17(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(17);
			p.getOutput().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 19/6: asks for the rooms of a zone (-9, the arena). */
	public static void requestArenaRooms(int zone)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(6);
			// The zone is sent as given, so a negative zone id reaches the server unchanged.
			p.getOutput().writeInt(zone);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/23: asks for the seats of the room. */
	public static void requestSeats()
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(23);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 9/33: an archery shot at a target and a point. */
	public static void sendShot(int targetId, int x, int y)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(33);
			p.getOutput().writeInt(targetId);
			// The coordinates are full ints, unlike the short coordinates sendPath uses.
			p.getOutput().writeInt(x);
			p.getOutput().writeInt(y);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 4/12: sells a product; a quantity of -1 sells all. */
	public static void sellProduct(int productId, int quantity)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(12);
			p.getOutput().writeInt(productId);
			// Passing -1 is the documented way to sell the whole stock, so quantity is not
			// range-checked here.
			p.getOutput().writeInt(quantity);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 4/14: packs a quantity of a product. */
	public static void packProduct(int productId, int quantity)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(14);
			p.getOutput().writeInt(productId);
			// packProduct shares sellProduct's layout and differs only in command byte 14.
			p.getOutput().writeInt(quantity);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 19/10: attacks in a room with the given points. */
	public static void sendAttack(int roomId, int points)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(10);
			p.getOutput().writeInt(roomId);
			// The room id comes first, then the points, both as ints.
			p.getOutput().writeInt(points);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	/** 108 19/11: asks for the battle bag. */
	public static void requestBattleBag()
	{
		Packet p = new Packet(108);
		try
		{
			// This request is just the group and command bytes, with no arguments.
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(11);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}
}
