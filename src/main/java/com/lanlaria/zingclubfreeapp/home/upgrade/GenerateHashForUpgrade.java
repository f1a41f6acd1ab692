package com.lanlaria.zingclubfreeapp.home.upgrade;

import com.lanlaria.zingclubfreeapp.payu.GenerateHashForPayU;

public class GenerateHashForUpgrade extends GenerateHashForPayU {

}
