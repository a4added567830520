package com.veltetro.djzc.main.farm;

import com.veltetro.djzc.view.BaseFragment;

/**
 * Farm information page of the 三农服务 module.
 */
public class FarmInfoFragment extends BaseFragment {
}
