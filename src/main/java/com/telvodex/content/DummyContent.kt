package com.telvodex.content

import com.telvodex.model.Months

class DummyContent {


    companion object {
        /**
         * Builds a new list on every call, so callers may change it without affecting others.
         * Entries are added in calendar order, so index 0 is January and index 11 is December.
         */
        fun month(): ArrayList<Months> {


            val list = ArrayList<Months>()

            // enName holds the three-letter English label and name holds the month number,
            // zero-padded to two digits.
            val goal1 = Months()
            goal1.enName = "Jan"
            goal1.name = "01"

            val goal2 = Months()
            goal2.enName = "Feb"
            goal2.name = "02"

            val goal3 = Months()
            goal3.enName = "Mar"
            goal3.name = "03"

            val goal4 = Months()
            goal4.enName = "Apr"
            goal4.name = "04"

            val goal5 = Months()
            goal5.enName = "May"
            goal5.name = "05"

            val goal6 = Months()
            goal6.enName = "Jun"
            goal6.name = "06"

            val goal7 = Months()
            goal7.enName = "Jul"
            goal7.name = "07"

            val goal8 = Months()
            goal8.enName = "Aug"
            goal8.name = "08"

            val goal9 = Months()
            goal9.enName = "Sep"
            goal9.name = "09"

            val goal10 = Months()
            goal10.enName = "Oct"
            goal10.name = "10"

            val goal11 = Months()
            goal11.enName = "Nov"
            goal11.name = "11"

            val goal12 = Months()
            goal12.enName = "Dec"
            goal12.name = "12"

            list.add(goal1)
            list.add(goal2)
            list.add(goal3)
            list.add(goal4)
            list.add(goal5)
            list.add(goal6)
            list.add(goal7)
            list.add(goal8)
            list.add(goal9)
            list.add(goal10)
            list.add(goal11)
            list.add(goal12)
            return list
        }
    }

}
