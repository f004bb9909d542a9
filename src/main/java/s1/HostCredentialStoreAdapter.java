package s1;

public class HostCredentialStoreAdapter {
}
