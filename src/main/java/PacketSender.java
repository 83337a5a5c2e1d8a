import java.util.Vector;

public final class PacketSender
{
	private static void sendTwoByteCommand(int kind, byte value, byte value2)
	{
		Packet p = new Packet(108);
		try {
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(value2);
		} catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sendPlotActions(Vector items)
	{
		if (items == null || items.isEmpty()) {
			return;
		}
		Packet p = new Packet(108);
		try {
			p.writeByte(2);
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
		sendTwoByteCommand(108, (byte)1, (byte)93);
	}

	public static void requestFarm(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(96);
			p.getOutput().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void requestImage(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(1);
			p.getOutput().writeByte(90);
			p.getOutput().writeByte(27);
			p.getOutput().writeByte(2);
			p.getOutput().writeInt(value);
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
			p.getOutput().writeByte(2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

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

	public static void feedAnimals(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(4);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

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

	public static void enterRoom(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(1);
			p.getOutput().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void leaveRoom(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(3);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sendPath(int value, int value2, byte value3, int count, short[][] values)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(5);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
			p.getOutput().writeByte(value3);
			p.getOutput().writeInt(count);
			for (int i = 0; i < count; i++)
			{
				p.getOutput().writeShort(values[i][0]);
				p.getOutput().writeShort(values[i][1]);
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
			p.getOutput().writeByte(value ? 1 : 0);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sendTargetAction(int value, byte value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(12);
			p.getOutput().writeInt(value);
			p.getOutput().writeByte(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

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

	public static void requestArenaRooms(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(6);
			p.getOutput().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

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

	public static void sendShot(int value, int value2, int value3)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(9);
			p.getOutput().writeByte(33);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
			p.getOutput().writeInt(value3);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sellProduct(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(12);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void packProduct(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(4);
			p.getOutput().writeByte(14);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void sendAttack(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(10);
			p.getOutput().writeInt(value);
			p.getOutput().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}

	public static void requestBattleBag()
	{
		Packet p = new Packet(108);
		try
		{
			p.getOutput().writeByte(19);
			p.getOutput().writeByte(11);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.close();
	}
}
