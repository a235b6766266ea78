package net.obmevia.aws.handler.udphandler;

/**
 * A LAN look-up over UDP: udpExecute runs it (blocking), getResult then gives its answer, or null
 * when nothing answered.
 */
public interface UDPHandlerListener {
    void udpExecute() throws Exception;

    Object getResult();
}
