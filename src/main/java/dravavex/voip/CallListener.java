package dravavex.voip;

/**
 * Call events of the SIP client: state changes (1..6), errors (negative codes) and the network
 * status of the media (1 good .. 4 no packets) with the raw statistics behind it.
 */
public interface CallListener {
    void onStateChanged(int state);

    void onError(int code);

    void onNetworkStat(int stat);

    void onNetworkDetailReport(int rtt, int sendBytes, int recvBytes, int sendPackets, int recvPackets,
                               int sendLost, int recvLost, int jitterSend, int jitterRecv);
}
