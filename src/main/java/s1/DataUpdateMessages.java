package s1;

public class DataUpdateMessages {
}
