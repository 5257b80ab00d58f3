package com.calsanex.libs.pay;

public final class R {
    private R(){}

}
