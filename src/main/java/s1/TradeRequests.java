package s1;

public class TradeRequests {
}
