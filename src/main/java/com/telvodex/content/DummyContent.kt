/*
 * Builds a fixed, calendar-ordered list of twelve Months entries. Each entry pairs a three-letter
 * English label in enName with its two-digit, zero-padded month number in name.
 */
package com.telvodex.content

import com.telvodex.model.Months

class DummyContent {


    companion object {
        /**
         * A new ArrayList is built on every call, so a caller may change it without affecting
         * later calls. Index i holds month i+1; for example, index 0 has enName "Jan" and name
         * "01", and index 11 has "Dec" and "12".
         */
        fun month(): ArrayList<Months> {


            val list = ArrayList<Months>()

            val month1 = Months()
            month1.enName = "Jan"
            month1.name = "01"

            val month2 = Months()
            month2.enName = "Feb"
            month2.name = "02"

            val month3 = Months()
            month3.enName = "Mar"
            month3.name = "03"

            val month4 = Months()
            month4.enName = "Apr"
            month4.name = "04"

            val month5 = Months()
            month5.enName = "May"
            month5.name = "05"

            val month6 = Months()
            month6.enName = "Jun"
            month6.name = "06"

            val month7 = Months()
            month7.enName = "Jul"
            month7.name = "07"

            val month8 = Months()
            month8.enName = "Aug"
            month8.name = "08"

            val month9 = Months()
            month9.enName = "Sep"
            month9.name = "09"

            val month10 = Months()
            month10.enName = "Oct"
            month10.name = "10"

            val month11 = Months()
            month11.enName = "Nov"
            month11.name = "11"

            val month12 = Months()
            month12.enName = "Dec"
            month12.name = "12"

            // The list follows insertion order, so these adds must stay in calendar order to keep
            // the index-to-month mapping.
            list.add(month1)
            list.add(month2)
            list.add(month3)
            list.add(month4)
            list.add(month5)
            list.add(month6)
            list.add(month7)
            list.add(month8)
            list.add(month9)
            list.add(month10)
            list.add(month11)
            list.add(month12)
            return list
        }
    }

}
