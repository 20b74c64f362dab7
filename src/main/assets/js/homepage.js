// Home page: a chapter row opens its index page.
onClick('.home-section', function (row) {
    homePageJSInterface.openIndexPage(row.dataset.title, row.dataset.path, row.dataset.savekey, row.dataset.type,
        row.getAttribute('iscommon'));
});
