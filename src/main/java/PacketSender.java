import java.util.Vector;

public final class PacketSender
{
	private static void sendTwoByteCommand(int kind, byte value, byte value2)
	{
		Packet p = new Packet(108);
		try {
			p.output().writeByte(1);
			p.output().writeByte(value2);
		} catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendItemUpdates(Vector items)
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
				p.output().writeLong(m.value);
				if ((m.kind == 84) || (m.kind == 85))
				{
					p.output().writeInt(m.state);
				}
			}
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void confirmExpansion()
	{
		sendTwoByteCommand(108, (byte)1, (byte)93);
	}

	public static void sendCommand96(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(1);
			p.output().writeByte(96);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand90(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(1);
			p.output().writeByte(90);
			p.output().writeByte(27);
			p.output().writeByte(2);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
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
			p.output().writeByte(2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand9_29(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(29);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand4_4(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(4);
			p.output().writeByte(4);
			p.output().writeInt(value);
			p.output().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand4_11()
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(4);
			p.output().writeByte(11);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand9_1(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(1);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand9_3(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(3);
			p.output().writeInt(value);
			p.output().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendShortGrid(int value, int value2, byte value3, int count, short[][] values)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(5);
			p.output().writeInt(value);
			p.output().writeInt(value2);
			p.output().writeByte(value3);
			p.output().writeInt(count);
			for (int i = 0; i < count; i++)
			{
				p.output().writeShort(values[i][0]);
				p.output().writeShort(values[i][1]);
			}
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendFlag(boolean value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(8);
			p.output().writeByte(value ? 1 : 0);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendIntByteCommand(int value, byte value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(12);
			p.output().writeInt(value);
			p.output().writeByte(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand9_17(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(17);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand19_6(int value)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(19);
			p.output().writeByte(6);
			p.output().writeInt(value);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void requestSeats()
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(23);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendTripleInt(int value, int value2, int value3)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(9);
			p.output().writeByte(33);
			p.output().writeInt(value);
			p.output().writeInt(value2);
			p.output().writeInt(value3);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand4_12(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(4);
			p.output().writeByte(12);
			p.output().writeInt(value);
			p.output().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand4_14(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(4);
			p.output().writeByte(14);
			p.output().writeInt(value);
			p.output().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand19_10(int value, int value2)
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(19);
			p.output().writeByte(10);
			p.output().writeInt(value);
			p.output().writeInt(value2);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}

	public static void sendCommand19_11()
	{
		Packet p = new Packet(108);
		try
		{
			p.output().writeByte(19);
			p.output().writeByte(11);
		}
		catch (Exception _ex) {}
		Network.connection.send(p);
		p.release();
	}
}
