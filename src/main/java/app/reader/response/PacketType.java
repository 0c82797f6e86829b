/*
 * A single packet type, whose ordinal 0 is sent with GnMDS.
 */
package app.reader.response;

/**
 * Notify mode packet type. The ordinal is the value sent with the "GnMDS" command.
 */
public enum PacketType {
    PACKET
}
