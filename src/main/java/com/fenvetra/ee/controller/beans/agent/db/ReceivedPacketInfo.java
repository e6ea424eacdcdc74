package com.fenvetra.ee.controller.beans.agent.db;

/**
 * Which kinds of agent packets have been received.
 * <p>
 * The set methods return the state after packets of the given kind arrive.
 */
enum ReceivedPacketInfo
{
	/**
	 * The setters only ever add a kind. Once HAS_BOTH_PACKETS is reached, neither setter leaves
	 * it.
	 */
	HAS_ONLY_APPAGENT_PACKETS,
	HAS_ONLY_MACHINEAGENT_PACKETS,
	HAS_BOTH_PACKETS;

	ReceivedPacketInfo setMachineAgentPackets()
	{
		if (this == HAS_ONLY_APPAGENT_PACKETS)
		{
			return HAS_BOTH_PACKETS;
		}
		return this;
	}

	ReceivedPacketInfo setAppAgentPackets()
	{
		if (this == HAS_ONLY_MACHINEAGENT_PACKETS)
		{
			return HAS_BOTH_PACKETS;
		}
		return this;
	}
}
