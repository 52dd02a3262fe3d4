// The browser client: rt.on(type, callback) and rt.connect(url), which long-polls url.
var rt = (function () {
    var callbacks = {};

    function poll(url, id) {
        fetch(url + "?id=" + id)
            .then(function (response) {
                return response.ok ? response.json() : Promise.reject(response.status);
            })
            .then(function (events) {
                events.forEach(function (event) {
                    (callbacks[event.type] || []).forEach(function (callback) {
                        callback(event.data);
                    });
                });
                poll(url, id);
            })
            .catch(function () {
                setTimeout(function () { poll(url, id); }, 1000);
            });
    }

    return {
        on: function (type, callback) {
            (callbacks[type] = callbacks[type] || []).push(callback);
        },
        connect: function (url) {
            poll(url, Math.floor(Math.random() * 2147483647));
        }
    };
})();
