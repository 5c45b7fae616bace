package com.tellania.android;

/**
 * Criteria used for a course search.
 */
public class CourseSearchCriteria
{
    String _courseName    = null;
    String _city          = null;
    String _state         = null;
    int    _stateIndex    = 0;
    String _country       = null;
    int    _countryIndex  = 0;
    int    _maxNumCourses = 0;
    int    _maxNumCoursesIndex = 0;
    String _ownerEmailAddress = null;
    String _firstName     = null;
    String _lastName      = null;
    
    /**
     * Constructor does not do anything.
     */
    public CourseSearchCriteria()
    {
    }
    // CourseSearchCriteria
}
// class CourseSearchCriteria
