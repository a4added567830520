package com.veltetro.djzc.main.studyRanking;

/**
 * 个人排名 tab: the ranking list screen of UnitRankFragment.
 */
public class PersonRankFragment extends UnitRankFragment {
}
