package app.res;

/**
 * 리소스 ID 정의
 * 애플리케이션에서 사용하는 리소스 식별자
 */
public final class ResIds {

    /** 첫 번째 리소스 ID */
    public static final int resIdFirst = 0x7f090002;

    /** 두 번째 리소스 ID */
    public static final int resIdSecond = 0x7f090010;

}
