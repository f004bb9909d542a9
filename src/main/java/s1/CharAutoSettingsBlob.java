package s1;

public class CharAutoSettingsBlob {
}
